/*
 * Builds every screen of a single-activity shop and bridal-request app in code, and keeps all
 * navigation and form state in plain fields. A string in `page` picks which builder `render`
 * calls. `go`, `tab`, `openProduct` and `navigateBack` change `page` and the `backStack`, then
 * rebuild the whole view tree. Small in-place changes go through `refreshAtPosition`, which
 * re-renders and then restores the scroll offset. Cart, wishlist, catalogue, prices and saved
 * records come from the shared `store`. Every field that a screen reads is written to the
 * instance-state Bundle and read back in `onCreate`, so rotation or process death returns to the
 * same screen.
 */
package com.sellador.atelier;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import com.sellador.atelier.NativeStore.Product;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity holds all screens. Because every change discards and rebuilds the views, any state
 * that must survive a render lives in these fields, in `drafts`, or in `store`, never in a view.
 */
public class MainActivity extends NativeUi {
    /**
     * Request code for the catalogue document picker started from the profile screen;
     * `onActivityResult` ignores results with any other code.
     */
    static final int IMPORT_CATALOG = 50;
    private ScrollView scroll;
    private LinearLayout root, bottomNav;
    /**
     * `heroSlide` indexes the three home slides and is clamped to 0..2 before use.
     * `chosenQuantity` is the product-page stepper value, kept between 1 and 10 by its buttons.
     */
    int heroSlide = 0, chosenQuantity = 1;
    boolean detailsExpanded = false;
    /**
     * `page` selects the builder in `render`, and any unknown value falls through to the profile
     * screen. `sort` must be one of the three labels in `filterDialog`, and "Recommended" keeps
     * catalogue order.
     */
    String page = "home", productId = "", category = "all", query = "", sort = "Recommended", chosenSize = "", chosenStyle = "", inspiration = "Still exploring";
    /**
     * Zero means no date has been picked. Otherwise it holds noon, Europe/Istanbul time, on the
     * day chosen in `pickDate`.
     */
    long appointmentDate;
    boolean wrapping, consent;
    /**
     * Last saved order or bridal record shown on the receipt screen. When it is null, that screen
     * shows the history instead.
     */
    JSONObject receipt;
    // Entries are page names, or "product|<id>" to return to a product page.
    private final ArrayDeque<String> backStack = new ArrayDeque<>();

    /**
     * Reads back every key written by `onSaveInstanceState`, so the two methods must keep the same
     * key names and defaults.
     */
    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The store and the font must exist before `render`, which reads the language, prices and
        // preferences from the store.
        store = new NativeStore(this);
        serif = Typeface.createFromAsset(getAssets(), "cormorant.ttf");
        if (saved != null) {
            heroSlide = saved.getInt("heroSlide", 0);
            chosenQuantity = saved.getInt("quantity", 1);
            detailsExpanded = saved.getBoolean("details");
            sort = saved.getString("sort", sort); page = saved.getString("page", page);
            productId = saved.getString("productId", ""); category = saved.getString("category", "all");
            query = saved.getString("query", ""); chosenSize = saved.getString("size", "");
            chosenStyle = saved.getString("style", ""); appointmentDate = saved.getLong("date");
            wrapping = saved.getBoolean("wrapping"); consent = saved.getBoolean("consent");
            inspiration = saved.getString("inspiration", inspiration);
            Bundle values = saved.getBundle("drafts");
            // Form drafts travel as a nested Bundle of strings and are merged back into the
            // inherited `drafts` map.
            if (values != null) for (String key : values.keySet()) drafts.put(key, values.getString(key, ""));
            ArrayList<String> stack = saved.getStringArrayList("stack");
            // The list was built by iterating the deque from head to tail, and `addAll` appends in
            // that same order. The most recent entry is therefore still the first one popped.
            if (stack != null) backStack.addAll(stack);
            // An unreadable saved receipt is dropped, so the receipt page falls back to showing
            // history rather than failing the restore.
            try { String receiptText = saved.getString("receipt"); if (receiptText != null) receipt = new JSONObject(receiptText); } catch (Exception ignored) { }
        }
        // On API 33 and newer, back gestures arrive through this dispatcher. Older versions reach
        // the same `navigateBack` through the `onBackPressed` override.
        if (Build.VERSION.SDK_INT >= 33) getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::navigateBack);
        // No fade on first show or restore; only navigations pass `true`.
        render(false);
    }

    /**
     * Mirrors the restore in `onCreate` key for key, including the back stack and the receipt JSON
     * as text.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("heroSlide", heroSlide); outState.putInt("quantity", chosenQuantity);
        outState.putBoolean("details", detailsExpanded); outState.putString("sort", sort); outState.putString("page", page);
        outState.putString("productId", productId); outState.putString("category", category);
        outState.putString("query", query); outState.putString("size", chosenSize); outState.putString("style", chosenStyle);
        outState.putLong("date", appointmentDate); outState.putBoolean("wrapping", wrapping); outState.putBoolean("consent", consent);
        outState.putString("inspiration", inspiration);
        // `drafts` is a Map, so it is copied into a nested Bundle that `onCreate` unpacks the same
        // way.
        Bundle values = new Bundle(); for (Map.Entry<String, String> entry : drafts.entrySet()) values.putString(entry.getKey(), entry.getValue());
        outState.putBundle("drafts", values); outState.putStringArrayList("stack", new ArrayList<>(backStack));
        if (receipt != null) outState.putString("receipt", receipt.toString());
    }

    /**
     * Pushes the current page before leaving it. A product page is pushed as "product|<id>" so
     * that going back reopens the same piece even after `productId` has changed.
     */
    void go(String target) { hideKeyboard(); backStack.push(page.equals("product") ? "product|" + productId : page); page = target; render(true); }
    /**
     * Tabs start fresh. Clearing the stack means back from any tab goes to home and then closes
     * the app, and clearing `query` empties the shop search.
     */
    void tab(String target) { hideKeyboard(); backStack.clear(); page = target; query = ""; render(true); }
    /**
     * Resets quantity and details and preselects the first size and style. This expects the
     * product to have at least one of each.
     */
    void openProduct(Product product) { hideKeyboard(); backStack.push(page.equals("product") ? "product|" + productId : page); productId = product.id; chosenQuantity = 1; detailsExpanded = false; chosenSize = product.sizes.get(0); chosenStyle = product.styles.get(0); page = "product"; render(true); }
    @Override public void onBackPressed() { navigateBack(); }
    /**
     * Pops one entry if the stack holds any. With an empty stack, any page other than home jumps
     * to the home tab, and home itself finishes the activity.
     */
    void navigateBack() {
        if (!backStack.isEmpty()) {
            String previous = backStack.pop();
            // The prefix "product|" is 8 characters, so for "product|fleur" the substring from 8
            // gives "fleur".
            if (previous.startsWith("product|")) { productId = previous.substring(8); page = "product"; } else page = previous;
            render(true);
        } else if (!page.equals("home")) tab("home"); else finish();
    }
    /**
     * Called before every navigation so a keyboard opened by the search box or a form field does
     * not stay over the next screen.
     */
    private void hideKeyboard() { ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); }

    /**
     * Replaces the whole content view each time. Views, listeners and references from the previous
     * render are abandoned, which is why `scroll`, `root`, `body` and `bottomNav` are reassigned
     * here.
     */
    void render(boolean animate) {
        // Setting the layout direction on the root mirrors the whole tree for Arabic; the brand
        // row below opts back out.
        root = column(); root.setBackgroundColor(PAPER);
        root.setLayoutDirection(store.language.equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        setContentView(root);
        // Usable width in dp, capped at 720. It sizes product images and cards; for example, a
        // 1080 px screen at density 3 gives 360.
        DisplayMetrics m = getResources().getDisplayMetrics(); contentWidth = Math.min((int) (m.widthPixels / m.density), 720);
        appHeader();
        scroll = new ScrollView(this); scroll.setFillViewport(true); scroll.setVerticalScrollBarEnabled(false);
        // The tag names the current screen on the content column, for example "screen:bag".
        FrameLayout centre = new FrameLayout(this); body = column(); body.setPadding(dp(16), dp(4), dp(16), dp(24)); body.setTag("screen:" + page);
        centre.addView(body, new FrameLayout.LayoutParams(dp(contentWidth), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        // Zero height with weight 1 lets the scroll area take all space between the header and the
        // bottom bar added afterwards.
        scroll.addView(centre); root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        switch (page) {
            case "home": home(); break; case "shop": shop(); break; case "product": product(); break; case "saved": saved(); break; case "bag": bag(); break;
            case "checkout": checkout(); break; case "review": review(); break; case "receipt": receipt(); break;
            case "appointment": appointment(); break; case "history": history(); break; case "studio": studio(); break; default: profile(); break;
        }
        // The purchase bar replaces the tab bar only when the product exists. An unknown id shows
        // the tab bar together with the "unavailable" message from `product()`.
        if (page.equals("product") && store.find(productId) != null) purchaseBar(); else navigation();
        // Pads the root by system bar and cutout insets and narrows the content column to fit
        // between them. The listener is set on every render because the root is new each time.
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            int left, top, right, bottom;
            if (Build.VERSION.SDK_INT >= 30) {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                left = bars.left; top = bars.top; right = bars.right; bottom = bars.bottom;
                // `bottomNav` is whichever bar this render built, tab bar or purchase bar. It is
                // hidden while the keyboard is up; this is only detected on API 30 and newer.
                bottomNav.setVisibility(insets.isVisible(WindowInsets.Type.ime()) ? View.GONE : View.VISIBLE);
            } else {
                left = insets.getSystemWindowInsetLeft(); top = insets.getSystemWindowInsetTop();
                right = insets.getSystemWindowInsetRight(); bottom = insets.getSystemWindowInsetBottom();
            }
            view.setPadding(left, top, right, bottom);
            // Pixel width left after side insets, capped at 720 dp. For example, a 1080 px screen
            // with 0 insets at density 3 caps at 2160, so the column becomes 1080 px.
            int inner = Math.min(getResources().getDisplayMetrics().widthPixels - left - right, dp(720));
            FrameLayout.LayoutParams column = (FrameLayout.LayoutParams) body.getLayoutParams();
            if (column.width != inner) { column.width = inner; body.setLayoutParams(column); }
            return insets;
        });
        // Forces a fresh inset dispatch for the newly set content view so the listener runs at
        // once.
        root.requestApplyInsets();
        // Animation is off when the user chose reduced motion or when the system animator scale is
        // off; that system check only exists from API 26.
        boolean motion = !store.preferences.getBoolean("reducedMotion", false) && (Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled());
        if (animate && motion) {
            // Fades the content in from 10 dp lower over 220 ms.
            body.setAlpha(0f); body.setTranslationY(dp(10));
            body.animate().alpha(1f).translationY(0f).setDuration(220).start();
        }
    }

    /**
     * Detail pages get a back arrow and a centred brand. Tab pages get a start-aligned brand with
     * search and history icons.
     */
    private void appHeader() {
        LinearLayout bar = row(); bar.setPadding(dp(10), dp(4), dp(10), dp(4)); root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)));
        boolean detail = Arrays.asList("product", "checkout", "review", "receipt", "appointment", "history", "studio").contains(page);
        if (detail) bar.addView(icon("back", "Back", this::navigateBack), new LinearLayout.LayoutParams(dp(44), dp(44)));
        // The mark and wordmark stay left-to-right even when the root is mirrored for Arabic.
        LinearLayout brand = row(); brand.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ImageView mark = new ImageView(this); mark.setImageDrawable(new BrandIcon("flower", PLUM));
        brand.addView(mark, new LinearLayout.LayoutParams(dp(20), dp(20)));
        TextView word = text("SELLADOR", 27, PLUM, true); word.setPadding(dp(5), 0, 0, 0); brand.addView(word);
        brand.setGravity(detail ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
        bar.addView(brand, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (page.equals("product")) {
            // The heart reflects and toggles whether the current product is saved, then re-renders
            // in place so the icon updates.
            bar.addView(icon(store.saved.contains(productId) ? "heart-filled" : "heart", store.saved.contains(productId) ? "Remove from wishlist" : "Add to wishlist", () -> { store.toggleSaved(productId); refreshAtPosition(); }), new LinearLayout.LayoutParams(dp(44), dp(44)));
            bar.addView(icon("bag", "View bag", () -> tab("bag")), new LinearLayout.LayoutParams(dp(44), dp(44)));
        } else if (!detail) {
            // `tab` re-renders synchronously, so `body` already holds the new shop screen when it
            // is searched for the "search" field. Showing the keyboard is posted so it runs after
            // the field is attached.
            bar.addView(icon("search", "Search collections", () -> { category = "all"; tab("shop"); View field = body.findViewWithTag("search"); if (field != null) { field.requestFocus(); field.post(() -> ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)); } }), new LinearLayout.LayoutParams(dp(44), dp(44)));
            bar.addView(icon("bell", "Orders & bridal requests", () -> go("history")), new LinearLayout.LayoutParams(dp(44), dp(44)));
        } else bar.addView(icon("bag", "View bag", () -> tab("bag")), new LinearLayout.LayoutParams(dp(44), dp(44)));
    }

    /**
     * Five equal slots. The bag slot also counts as active on checkout and review, so that flow
     * still highlights the bag.
     */
    private void navigation() {
        bottomNav = row(); bottomNav.setBackgroundColor(PAPER); bottomNav.setPadding(dp(6), dp(3), dp(6), dp(3));
        for (String[] tabData : new String[][] { {"home", "Home", "home"}, {"shop", "Shop", "shop"}, {"saved", "Saved", "heart"}, {"bag", "Bag", "bag"}, {"profile", "You", "profile"} }) {
            boolean active = page.equals(tabData[0]) || (tabData[0].equals("bag") && Arrays.asList("checkout", "review").contains(page));
            LinearLayout slot = column(); slot.setGravity(Gravity.CENTER); slot.setPadding(0, dp(5), 0, dp(5)); slot.setBackground(ripple(PAPER, 0));
            // Only the home, shop and heart icons have a "-filled" variant used for the active
            // state; bag and profile keep the plain icon.
            ImageView iconView = new ImageView(this); iconView.setImageDrawable(new BrandIcon(tabData[2] + ((active && (tabData[2].equals("home") || tabData[2].equals("shop") || tabData[2].equals("heart"))) ? "-filled" : ""), active ? PLUM : MUTED));
            slot.addView(iconView, new LinearLayout.LayoutParams(dp(21), dp(21)));
            // The bag label carries the item count when the bag is not empty, for example "Bag
            // (3)", and the same text is used as the accessibility label.
            String label = t(tabData[1]) + (tabData[0].equals("bag") && store.count() > 0 ? " (" + store.count() + ")" : "");
            TextView caption = text(label, 11, active ? PLUM : MUTED, false); if (active) caption.setTypeface(null, Typeface.BOLD);
            caption.setGravity(Gravity.CENTER); caption.setPadding(0, dp(3), 0, 0); slot.addView(caption);
            slot.setContentDescription(label); slot.setTag("nav:" + tabData[0]); slot.setSelected(active); slot.setClickable(true); slot.setFocusable(true); slot.setOnClickListener(v -> tab(tabData[0]));
            bottomNav.addView(slot, new LinearLayout.LayoutParams(0, dp(56), 1));
        }
        root.addView(divider()); root.addView(bottomNav);
    }

    private String shortName(Product product) {
        // Shortens English names only, removing a leading "The " and a trailing product noun. For
        // example, "The Fleur bag" becomes "Fleur". Other languages keep the full name.
        String name = t(product.name); if (store.language.equals("en")) { if (name.startsWith("The ")) name = name.substring(4); name = name.replaceAll(" (bag|gown|edit|dress)$", ""); } return name;
    }
    /**
     * With `includeAll` (shop), the chips show the current selection and re-render the shop in
     * place, keeping its history. Without it (home), they have fixed backgrounds and switch to the
     * shop tab.
     */
    private void categoryChips(boolean includeAll) {
        LinearLayout line = row();
        String[][] choices = includeAll ? new String[][] { {"all", "All"}, {"bridal", "Bridal"}, {"handbags", "Handbags"}, {"little", "Kids"} } : new String[][] { {"bridal", "Bridal"}, {"handbags", "Handbags"}, {"little", "Kids"} };
        for (int i = 0; i < choices.length; i++) {
            String[] choice = choices[i];
            Button chip = pill(choice[1], includeAll && category.equals(choice[0]), () -> { category = choice[0]; if (page.equals("shop")) render(false); else tab("shop"); });
            if (!includeAll) chip.setBackground(ripple(choice[0].equals("little") ? SAGE : PINK, 0));
            // The handbags chip gets 1.25 weight so its longer label fits. Every chip except the
            // last has a 6 dp end margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(44), choice[0].equals("handbags") ? 1.25f : 1f);
            if (i < choices.length - 1) params.setMarginEnd(dp(6)); line.addView(chip, params);
        }
        body.addView(line, spaced(12));
    }

    private void home() {
        TextView title = text(t("Dress for the moment."), 29, PLUM, true); title.setPadding(0, dp(6), 0, dp(14)); body.addView(title);
        String[] slideCategories = {"bridal", "handbags", "little"}; String[] headings = {"The bridal edit", "A little statement", "Little moments"}; int[] pictures = {R.drawable.bridal_edit, R.drawable.fleur_rose, R.drawable.children};
        // Clamped because a restored or stale value outside 0..2 would index past the three slide
        // arrays.
        heroSlide = Math.max(0, Math.min(2, heroSlide));
        FrameLayout hero = new FrameLayout(this); hero.addView(heroSlide == 0 ? topPhoto(pictures[heroSlide]) : photo(pictures[heroSlide]), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rounded(hero, 20); View veil = new View(this); veil.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 1715608629, 4332597 })); hero.addView(veil, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout heroText = column(); heroText.setPadding(dp(18), dp(14), dp(8), 0); TextView heroHeading = text(t(headings[heroSlide]), 34, PAPER, true); heroHeading.setTypeface(serif, Typeface.ITALIC); heroText.addView(heroHeading);
        // The listener reads `heroSlide` when tapped, so Explore opens the category of whichever
        // slide is showing then.
        Button heroButton = pill("Explore", false, () -> { category = slideCategories[heroSlide]; tab("shop"); }); heroButton.setTextColor(PLUM); heroButton.setBackground(ripple(PINK, 0)); heroText.addView(heroButton, spaced(12)); hero.addView(heroText, new FrameLayout.LayoutParams(dp(142), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
        // Each dot selects its slide and re-renders in place. The hero height is 38% of the screen
        // height in dp, kept between 245 and 320; for example, an 800 dp screen gives 304.
        LinearLayout dots = row(); for (int i = 0; i < 3; i++) { final int s = i; TextView dot = text("●", 12, s == heroSlide ? PAPER : -4217168, false); dot.setGravity(Gravity.CENTER); dot.setContentDescription(t(headings[s])); dot.setTag("hero:" + s); dot.setSelected(s == heroSlide); dot.setOnClickListener(v -> { heroSlide = s; refreshAtPosition(); }); dot.setFocusable(true); dots.addView(dot, new LinearLayout.LayoutParams(dp(40), dp(40))); } FrameLayout.LayoutParams dotsLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40), Gravity.START | Gravity.BOTTOM); dotsLp.setMargins(dp(6), 0, 0, dp(4)); hero.addView(dots, dotsLp); body.addView(hero, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(Math.min(320, Math.max(245, (int) (getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density * .38f))))));
        categoryChips(false); sectionTitle("Your next favourites", () -> { category = "all"; tab("shop"); });
        // Only ids present in the current catalogue are shown, so after an import without these
        // pieces the grid can be empty.
        List<Product> favourites = new ArrayList<>(); for (String id : new String[] {"fleur", "little-bloom"}) if (store.find(id) != null) favourites.add(store.find(id));
        grid(body, favourites); LinearLayout appointment = panel(SAGE); appointment.addView(text(t("Your forever starts here."), 29, PLUM, true)); appointment.addView(text(t("Explore silhouettes, save your favourites and plan a bridal consultation."), 14, PLUM, false), spaced(10)); Button book = button("Plan a bridal appointment", true, () -> go("appointment")); appointment.addView(book, spaced(16)); body.addView(appointment, spaced(24)); body.addView(button("Find my style", false, () -> go("studio")), spaced(12)); note("Native preview · Demo prices · Works offline");
    }

    private void shop() {
        TextView title = text(t("The collection"), 31, PLUM, true); title.setPadding(0, dp(6), 0, dp(12)); body.addView(title);
        // The field is tagged "search" so the header search icon can find and focus it after
        // switching to the shop.
        LinearLayout searchBox = row(); searchBox.setBackground(background(-988699, 1)); ImageView glass = new ImageView(this); glass.setImageDrawable(new BrandIcon("search", PLUM)); LinearLayout.LayoutParams glassParams = new LinearLayout.LayoutParams(dp(20), dp(20)); glassParams.setMarginStart(dp(14)); searchBox.addView(glass, glassParams); EditText input = new EditText(this); input.setTag("search"); input.setSingleLine(true); input.setTextSize(14); input.setTextColor(PLUM); input.setHintTextColor(MUTED); input.setHint(t("Find your next favourite")); input.setContentDescription(t("Search collections")); input.setText(query); input.setPadding(dp(10), 0, dp(10), 0); input.setBackgroundColor(Color.TRANSPARENT); searchBox.addView(input, new LinearLayout.LayoutParams(0, dp(46), 1)); body.addView(searchBox);
        categoryChips(true); LinearLayout results = column(); body.addView(results, spaced(8)); showResults(results);
        // The watcher is added after `setText(query)`, so restoring the query does not fire it.
        // Each change only rebuilds the results box, so the field keeps focus and the keyboard
        // stays open.
        input.addTextChangedListener(watcher(value -> { query = value; showResults(results); }));
    }
    /**
     * Matches on category ("all" passes everything) and on a case-insensitive substring of name
     * plus colour; an empty query matches every product. `Locale.ROOT` keeps lower-casing
     * independent of the device language.
     */
    private void showResults(LinearLayout box) {
        box.removeAllViews(); List<Product> found = new ArrayList<>();
        for (Product product : store.products) if ((category.equals("all") || product.category.equals(category)) && (t(product.name) + " " + t(product.colour)).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) found.add(product);
        // Non-recommended sorts always put non-bridal pieces before bridal ones, then order by
        // price in the current currency. The order is ascending, or reversed for "Price: high to
        // low".
        if (!sort.equals("Recommended")) Collections.sort(found, (a, b) -> { if (a.bridal() != b.bridal()) return a.bridal() ? 1 : -1; int priceSort = Long.compare(a.prices.get(store.currency), b.prices.get(store.currency)); return sort.equals("Price: high to low") ? -priceSort : priceSort; });
        // The count and the filter button are rebuilt with the results, so the label switches
        // between "Filter" and "Sorted" as the sort changes.
        LinearLayout controls = row(); controls.addView(text(found.size() + " " + t("pieces"), 12, MUTED, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); Button filterButton = pill(sort.equals("Recommended") ? "Filter" : "Sorted", false, this::filterDialog); filterButton.setTag("filter"); filterButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null); controls.addView(filterButton, new LinearLayout.LayoutParams(dp(84), dp(44))); box.addView(controls);
        // Reset clears both the query and the category and re-renders, which also empties the
        // search field.
        if (found.isEmpty()) empty(box, "No pieces found.", "Try another search or collection.", "Reset filters", () -> { query = ""; category = "all"; render(false); }); else grid(box, found);
        Button currencyButton = pill(t("Demo prices") + " · " + store.currency, false, this::currencyDialog); currencyButton.setTextSize(11); box.addView(currencyButton, spaced(10));
    }
    /**
     * The current sort's index preselects the dialog item. Choosing one stores it, closes the
     * dialog and re-renders at the same scroll position.
     */
    private void filterDialog() { String[] labels = {"Recommended", "Price: low to high", "Price: high to low"}; new AlertDialog.Builder(this).setTitle(t("Sort collection")).setSingleChoiceItems(new String[] { t(labels[0]), t(labels[1]), t(labels[2]) }, Arrays.asList(labels).indexOf(sort), (d, i) -> { sort = labels[i]; d.dismiss(); refreshAtPosition(); }).setNegativeButton(t("Cancel"), null).show(); }
    private void grid(LinearLayout box, List<Product> products) {
        // Lays products out two per row. An odd last item is paired with a blank view so it keeps
        // half the width; for example, three products give rows [0, 1] and [2, blank].
        for (int i = 0; i < products.size(); i += 2) { LinearLayout line = row(); line.setGravity(Gravity.TOP); for (int k = 0; k < 2; k++) { LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1); if (k == 0) params.setMarginEnd(dp(12)); line.addView(i + k < products.size() ? productCard(products.get(i + k)) : new View(this), params); } box.addView(line, spaced(10)); }
    }
    private LinearLayout productCard(Product product) {
        LinearLayout card = column(); FrameLayout imageFrame = new FrameLayout(this); rounded(imageFrame, 16);
        // A drawable id of 0 means there is no bundled image, so a text placeholder is shown
        // instead.
        if (store.drawable(product) != 0) imageFrame.addView(photo(store.drawable(product)), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        else { imageFrame.setBackgroundColor(LINE); TextView fallback = text(t("Image unavailable offline"), 12, MUTED, false); fallback.setGravity(Gravity.CENTER); imageFrame.addView(fallback, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); }
        imageFrame.setContentDescription(t("View product") + ": " + t(product.name)); imageFrame.setTag("product:" + product.id); imageFrame.setOnClickListener(v -> openProduct(product)); imageFrame.setFocusable(true);
        // The image height is half the content width less margins, times 1.04, capped at 245. For
        // example, a width of 360 gives (360 − 44) / 2 × 1.04 ≈ 164 dp. The heart overlays the
        // top-end corner and toggles the saved state.
        ImageButton save = icon(store.saved.contains(product.id) ? "heart-filled" : "heart", t(store.saved.contains(product.id) ? "Remove from wishlist" : "Add to wishlist") + ": " + t(product.name), () -> { store.toggleSaved(product.id); refreshAtPosition(); }); save.setBackground(ripple(-2008933323, 0)); save.setColorFilter(store.saved.contains(product.id) ? PINK : PAPER); save.setSelected(store.saved.contains(product.id)); save.setTag("save:" + product.id); FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.END | Gravity.TOP); saveParams.setMargins(0, dp(2), dp(2), 0); imageFrame.addView(save, saveParams); card.addView(imageFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(Math.min(245, (contentWidth - 44) / 2f * 1.04f))));
        // Both the image and the name open the product page.
        TextView name = text(shortName(product), 14, PLUM, false); name.setTypeface(null, Typeface.BOLD); name.setPadding(0, dp(7), 0, dp(2)); name.setOnClickListener(v -> openProduct(product)); name.setFocusable(true); card.addView(name); card.addView(text(store.price(product), 12, PLUM, false)); return card;
    }
    private void sectionTitle(String value, Runnable action) { LinearLayout line = row(); line.addView(text(t(value), 25, PLUM, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); line.addView(icon("arrow", "See all", action), new LinearLayout.LayoutParams(dp(44), dp(44))); body.addView(line, spaced(12)); }

    private void product() {
        // An unknown id, for example after a catalogue import removed it, shows an empty state and
        // stops here.
        Product product = store.find(productId); if (product == null) { empty(body, "This piece is unavailable.", "Explore the current collection.", "Shop", () -> tab("shop")); return; }
        // Re-checks the chosen size and style, since a restored state or a changed catalogue may
        // hold values the product no longer offers.
        if (!product.sizes.contains(chosenSize)) chosenSize = product.sizes.get(0); if (!product.styles.contains(chosenStyle)) chosenStyle = product.styles.get(0);
        // Falls back to the launcher icon when there is no bundled image. The height is
        // (contentWidth − 32) × 0.92, capped at 380; for example, 360 gives about 302 dp.
        ImageView photo = photo(store.drawable(product) != 0 ? store.drawable(product) : R.drawable.ic_launcher); rounded(photo, 20); body.addView(photo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(Math.min(380, (contentWidth - 32) * .92f))));
        // The badge text is upper-cased with the app's language locale rather than the device
        // locale.
        TextView badge = text(t(product.bridal() ? "Bridal" : product.category.equals("little") ? "Kids" : "Handbags").toUpperCase(new Locale(store.language)), 11, ROSE, false); badge.setTypeface(null, Typeface.BOLD); body.addView(badge, spaced(16));
        LinearLayout titleLine = row(); titleLine.addView(text(shortName(product), 33, PLUM, true), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); LinearLayout value = column(); value.setGravity(Gravity.END); value.addView(text(store.price(product), product.bridal() ? 14 : 21, PLUM, false)); if (!product.bridal()) value.addView(text(t("Demo price"), 11, MUTED, false)); titleLine.addView(value); body.addView(titleLine, spaced(3));
        body.addView(text(t(product.id.equals("fleur") ? "A sculptural little statement." : product.tag), 14, PLUM, false), spaced(4)); TextView colourLabel = text(t("Colour") + ": " + t(chosenStyle), 14, PLUM, false); colourLabel.setTypeface(null, Typeface.BOLD); body.addView(colourLabel, spaced(20));
        // Handbags show round colour swatches, with the fill taken from words in the style name.
        // Other categories show text options. Changing style resets the quantity to 1, since stock
        // is counted per size and style.
        boolean colourSwatches = product.category.equals("handbags"); if (colourSwatches) { LinearLayout swatches = row(); for (String style : product.styles) { int colour = style.toLowerCase(Locale.ROOT).contains("rose") ? -3305569 : style.toLowerCase(Locale.ROOT).contains("ivory") ? -989738 : PLUM; FrameLayout choice = new FrameLayout(this); choice.setContentDescription(t("Colour") + ": " + t(style)); choice.setTag("style:" + style); choice.setSelected(style.equals(chosenStyle)); choice.setFocusable(true); choice.setOnClickListener(v -> { chosenStyle = style; chosenQuantity = 1; refreshAtPosition(); }); GradientDrawable ring = new GradientDrawable(); ring.setShape(GradientDrawable.OVAL); ring.setColor(colour); ring.setStroke(dp(style.equals(chosenStyle) ? 3 : 1), style.equals(chosenStyle) ? ROSE : LINE); View swatch = new View(this); swatch.setBackground(ring); choice.addView(swatch, new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.CENTER)); swatches.addView(choice, new LinearLayout.LayoutParams(dp(48), dp(48))); } body.addView(swatches, spaced(4)); } else options(product.styles, chosenStyle, style -> { chosenStyle = style; chosenQuantity = 1; refreshAtPosition(); });
        // The size picker is hidden when only one size exists; that size is already preselected.
        if (product.sizes.size() > 1) { heading("Preferred size", 21); options(product.sizes, chosenSize, size -> { chosenSize = size; chosenQuantity = 1; refreshAtPosition(); }); }
        if (product.category.equals("little")) body.addView(button("Size guide", false, () -> message("Size guide", "Age sizes are indicative. Confirm measurements with the atelier before a real purchase.")), spaced(10));
        // Toggling details only flips the flag and re-renders in place; the text below appears
        // when it is set.
        body.addView(divider(), spaced(18)); Button details = button(detailsExpanded ? "Hide details" : "Details", false, () -> { detailsExpanded = !detailsExpanded; refreshAtPosition(); }); details.setTag("details-toggle"); details.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); body.addView(details, spaced(4));
        if (detailsExpanded) { note(product.description); note("Concept imagery. Final materials, measurements and availability require confirmation."); }
        body.addView(button("View bag", false, () -> tab("bag")), spaced(12)); note(product.bridal() ? "A personal quote for your bridal moment." : "Demo price · No payment will be taken.");
    }
    /**
     * Only called by `render` after `store.find(productId)` returned a product. The bar is stored
     * in `bottomNav` so the inset listener can hide it while the keyboard is open.
     */
    private void purchaseBar() { Product product = store.find(productId); bottomNav = row(); bottomNav.setPadding(dp(16), dp(10), dp(16), dp(10)); bottomNav.setBackgroundColor(PAPER); root.addView(divider()); root.addView(bottomNav);
        if (!product.bridal()) {
            // The stepper keeps the quantity within 1..10. Plus is disabled once the quantity
            // reaches the lower of 10 and the stock for the chosen size and style.
            LinearLayout quantity = row(); quantity.setBackground(background(PAPER, 1)); Button minus = pill("−", false, () -> { chosenQuantity = Math.max(1, chosenQuantity - 1); refreshAtPosition(); }); minus.setContentDescription(t("Decrease quantity")); minus.setTag("quantity-minus"); minus.setEnabled(chosenQuantity > 1); minus.setBackgroundColor(Color.TRANSPARENT); quantity.addView(minus, new LinearLayout.LayoutParams(dp(44), dp(48))); TextView count = text(String.valueOf(chosenQuantity), 15, PLUM, false); count.setGravity(Gravity.CENTER); quantity.addView(count, new LinearLayout.LayoutParams(dp(24), dp(48))); Button plus = pill("+", false, () -> { chosenQuantity = Math.min(10, chosenQuantity + 1); refreshAtPosition(); }); plus.setContentDescription(t("Increase quantity")); plus.setTag("quantity-plus"); plus.setEnabled(chosenQuantity < Math.min(10, product.available(chosenSize, chosenStyle))); plus.setBackgroundColor(Color.TRANSPARENT); quantity.addView(plus, new LinearLayout.LayoutParams(dp(44), dp(48))); bottomNav.addView(quantity);
        }
        // Bridal pieces never go to the bag. They open the appointment form with this gown
        // preselected as inspiration. For other pieces, `addQuantity` decides whether the amount
        // fits, and on success the quantity resets to 1.
        boolean available = product.bridal() || product.available(chosenSize, chosenStyle) >= chosenQuantity; Button add = button(product.bridal() ? "Request price" : available ? "Add to bag" : "Unavailable", true, () -> { if (product.bridal()) { inspiration = product.name; go("appointment"); } else if (store.addQuantity(product, chosenSize, chosenStyle, chosenQuantity)) { toast("Added to your bag."); chosenQuantity = 1; refreshAtPosition(); } else toast("Maximum available quantity reached."); }); add.setTag("add-to-bag"); add.setEnabled(available); LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(0, dp(48), 1); addParams.setMarginStart(product.bridal() ? 0 : dp(10)); bottomNav.addView(add, addParams);
    }
    /**
     * Saves the old scroll offset, rebuilds, then scrolls the new ScrollView after layout. Posting
     * is needed because the new view has no height yet when `render` returns.
     */
    private void refreshAtPosition() { final int y = scroll.getScrollY(); render(false); scroll.post(() -> scroll.scrollTo(0, y)); }

    /**
     * Lists saved pieces in catalogue order, and ids missing from the catalogue are not shown.
     */
    private void saved() { eyebrow("YOUR LITTLE LOVE LIST"); heading("Love at first sight.", 36); List<Product> saved = new ArrayList<>(); for (Product p : store.products) if (store.saved.contains(p.id)) saved.add(p); if (saved.isEmpty()) empty(body, "Your wishlist is waiting.", "Tap a heart on any piece to save it here.", "Explore the collections", () -> tab("shop")); else { note("Saved on this device, ready whenever you are."); grid(body, saved); } }
    private void bag() { eyebrow("YOUR SELECTION"); heading("In the bag.", 38); if (store.bag.isEmpty()) { empty(body, "A little room for romance.", "Your bag is empty. Find a piece you love.", "Shop the collections", () -> tab("shop")); return; }
        // Iterates a copy of the bag. Each row's price is the unit price in the current currency
        // times the quantity. Remove persists the change and re-renders from the top.
        for (NativeStore.Line line : new ArrayList<>(store.bag)) { Product product = store.find(line.productId); LinearLayout row = row(); row.setGravity(Gravity.TOP); if (store.drawable(product) != 0) { ImageView img = photo(store.drawable(product)); row.addView(img, new LinearLayout.LayoutParams(dp(88), dp(112))); img.setOnClickListener(v -> openProduct(product)); } LinearLayout info = column(); info.setPadding(dp(14), 0, 0, 0); info.addView(text(t(product.name), 25, PLUM, true)); info.addView(text(t(line.size) + " · " + t(line.style), 12, MUTED, false), spaced(4)); info.addView(text(store.money(product.prices.get(store.currency) * line.quantity), 15, PLUM, false), spaced(7)); LinearLayout qty = row(); Button minus = button("−", false, () -> { store.change(line, -1); refreshAtPosition(); }); minus.setContentDescription(t("Decrease quantity") + ": " + t(product.name)); qty.addView(minus, new LinearLayout.LayoutParams(dp(44), dp(44))); TextView quantity = text(String.valueOf(line.quantity), 15, PLUM, false); quantity.setGravity(Gravity.CENTER); qty.addView(quantity, new LinearLayout.LayoutParams(dp(38), dp(44))); Button plus = button("+", false, () -> { store.change(line, 1); refreshAtPosition(); }); plus.setEnabled(line.quantity < Math.min(10, product.available(line.size, line.style))); plus.setContentDescription(t("Increase quantity") + ": " + t(product.name)); qty.addView(plus, new LinearLayout.LayoutParams(dp(44), dp(44))); info.addView(qty, spaced(8)); info.addView(button("Remove", false, () -> { store.bag.remove(line); store.persist(); render(false); }), spaced(5)); row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); body.addView(row, spaced(16)); body.addView(divider(), spaced(18)); }
        // The checkout button is tagged "checkout" and pushes onto the back stack, so back returns
        // to the bag.
        totalRow(body, "Demo subtotal", store.subtotal(), true); note("Wedding dresses are quoted separately."); Button next = button("Gift & checkout", true, () -> go("checkout")); next.setTag("checkout"); body.addView(next, spaced(20)); note("Demo only. Nothing will be charged or shipped."); }

    /**
     * The gift checkbox only updates `wrapping` and does not re-render. The gift message is kept
     * as the "giftMessage" draft with a 200-character limit.
     */
    private void checkout() { eyebrow("A LITTLE EXTRA LOVE"); heading("Make it a gift.", 38); if (store.bag.isEmpty()) { empty(body, "Your bag is empty.", "Add a piece before checking out.", "Shop", () -> tab("shop")); return; } CheckBox gift = new CheckBox(this); gift.setText(t("Add gift wrapping") + " · " + store.money(store.wrapping())); gift.setTextSize(15); gift.setTextColor(PLUM); gift.setMinHeight(dp(52)); gift.setChecked(wrapping); gift.setOnCheckedChangeListener((b, v) -> wrapping = v); body.addView(gift); field("giftMessage", "Your personal message", true, 200);
        heading("Delivery preference", 24); note("Atelier collection (demo)"); note("This is a local demo order. No address or payment details are needed."); body.addView(button("Review my total", true, () -> go("review")), spaced(24)); }
    private void review() { eyebrow("ONE LAST LOOK"); heading("Your little love list.", 36); if (store.bag.isEmpty()) { empty(body, "Your bag is empty.", "Your previous order is saved in My SELLADOR.", "My SELLADOR", () -> tab("profile")); return; }
        // Repeats the bag lines and totals. Wrapping is added only when chosen, and delivery is
        // always shown as 0.
        for (NativeStore.Line line : store.bag) { Product product = store.find(line.productId); body.addView(text(t(product.name) + " × " + line.quantity, 23, PLUM, true), spaced(12)); body.addView(text(t(line.size) + " · " + t(line.style), 12, MUTED, false)); } body.addView(divider(), spaced(20)); totalRow(body, "Subtotal", store.subtotal(), false); totalRow(body, "Gift wrapping", wrapping ? store.wrapping() : 0, false); totalRow(body, "Delivery", 0, false); totalRow(body, "Demo total", store.subtotal() + (wrapping ? store.wrapping() : 0), true); if (!draft("giftMessage", "").isEmpty()) note(draft("giftMessage", "")); note("Saved only on this device. No payment, email or shipment will be triggered.");
        // On success, the wrapping choice, the gift message and the back stack are cleared, and
        // the page is set directly so back cannot return to review. On any failure, nothing is
        // cleared and a message is shown.
        Button place = button("Place demo order", true, () -> { try { receipt = store.placeOrder(wrapping, draft("giftMessage", "")); wrapping = false; drafts.remove("giftMessage"); backStack.clear(); page = "receipt"; render(true); } catch (Exception e) { message("Unable to save", "Please review your bag and try again."); } }); place.setTag("place-demo-order"); body.addView(place, spaced(22)); }
    /**
     * Without a receipt, for example after a failed restore, the history list is shown in its
     * place. The reference text is selectable so it can be copied.
     */
    private void receipt() { if (receipt == null) { history(); return; } ImageView check = new ImageView(this); check.setImageDrawable(new BrandIcon("check", ROSE)); body.addView(check, new LinearLayout.LayoutParams(dp(56), dp(56))); heading("A little joy, saved.", 38); note("Your reference"); TextView reference = text(receipt.optString("reference"), 21, PLUM, false); reference.setTextIsSelectable(true); body.addView(reference); note("Saved only on this device. No payment, email or shipment will be triggered."); body.addView(button("View my history", true, () -> { backStack.clear(); page = "history"; render(true); }), spaced(24)); body.addView(button("Keep exploring", false, () -> tab("shop")), spaced(12)); }

    /**
     * Each form field is kept in `drafts` under its own key ("name", "email", "type", "time",
     * "notes"), so its text survives renders and restores.
     */
    private void appointment() { eyebrow("SELLADOR ATELIER"); heading("Your forever starts here.", 36); note("Save a bridal request on this device. It is not sent to the atelier and does not confirm a booking."); field("name", "Full name", false, 100); field("email", "Email address", false, 254); heading("Consultation type", 22); body.addView(spinner(new String[] {"Video consultation", "Atelier visit"}, draft("type", "Video consultation"), value -> drafts.put("type", value)));
        // The date button shows "Choose a date" while `appointmentDate` is 0. The time spinner
        // starts on a placeholder that `saveAppointment` rejects.
        heading("Preferred date", 22); Button date = button(appointmentDate == 0 ? "Choose a date" : dateLabel(appointmentDate), false, this::pickDate); date.setTag("appointment-date"); body.addView(date); heading("Preferred time", 22); body.addView(spinner(new String[] {"Choose a time", "10:00", "12:00", "14:00", "16:00"}, draft("time", "Choose a time"), value -> drafts.put("time", value))); note("All times are shown in Istanbul time (UTC+3).");
        // The inspiration choices are "Still exploring" plus every bridal product name. A value
        // not in that list, for example after an import, falls back to "Still exploring".
        heading("Your dress inspiration", 22); List<String> gowns = new ArrayList<>(); gowns.add("Still exploring"); for (Product product : store.products) if (product.bridal()) gowns.add(product.name); if (!gowns.contains(inspiration)) inspiration = "Still exploring"; body.addView(spinner(gowns.toArray(new String[0]), inspiration, value -> inspiration = value)); field("notes", "Your dress inspiration and notes", true, 1000); CheckBox consentBox = new CheckBox(this); consentBox.setText(t("I agree to save these details on this device for this demo.")); consentBox.setTextColor(PLUM); consentBox.setTextSize(14); consentBox.setMinHeight(dp(56)); consentBox.setChecked(consent); consentBox.setOnCheckedChangeListener((b, v) -> consent = v); body.addView(consentBox, spaced(16)); body.addView(button("Save bridal request", true, this::saveAppointment), spaced(18)); }
    /**
     * Checks run in a fixed order and stop at the first failure with a message: name and email,
     * date, time slot, future time, then consent. Only then is the record saved.
     */
    void saveAppointment() {
        String name = draft("name", "").trim(); String email = draft("email", "").trim(); String time = draft("time", "");
        // The name needs at least 2 characters after trimming, and the email must match Android's
        // `Patterns.EMAIL_ADDRESS`.
        if (name.length() < 2 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) { message("Check your details", "Enter your full name and a valid email address."); return; }
        // A missing date is rejected before `ShopMath.validAppointment` compares the date with the
        // current time.
        if (appointmentDate == 0 || !ShopMath.validAppointment(appointmentDate, System.currentTimeMillis())) { message("Choose a date", "Please choose a date within the next 180 days."); return; }
        if (!Arrays.asList("10:00", "12:00", "14:00", "16:00").contains(time)) { message("Choose a time", "Choose a preferred consultation time."); return; }
        // Combines the picked day with the chosen hour in Europe/Istanbul. For example, a day
        // picked as noon plus "14:00" becomes 14:00 that day. A slot already past today is
        // refused.
        Calendar requested = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")); requested.setTimeInMillis(appointmentDate); requested.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2))); requested.set(Calendar.MINUTE, 0); if (requested.getTimeInMillis() <= System.currentTimeMillis()) { message("Choose a time", "Choose a future consultation time."); return; }
        if (!consent) { message("Your consent", "Please agree to save the request on this device."); return; }
        // On success, consent and the personal text drafts are cleared, while type, time and date
        // stay. `go` pushes the form onto the stack, so back from the receipt returns to it.
        try { receipt = store.saveRecord("appointments", new JSONObject().put("name", name).put("email", email).put("date", dateLabel(appointmentDate)).put("time", time).put("type", draft("type", "Video consultation")).put("inspiration", inspiration).put("notes", draft("notes", "")).put("status", "Local draft · not sent")); consent = false; drafts.remove("name"); drafts.remove("email"); drafts.remove("notes"); go("receipt"); } catch (Exception e) { message("Unable to save", "Please try again."); }
    }
    /**
     * Stores noon, Europe/Istanbul time, of the picked day. The picker allows dates from the start
     * of today to 180 days after that, and it opens on the stored date if one exists.
     */
    private void pickDate() { Calendar current = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")); if (appointmentDate > 0) current.setTimeInMillis(appointmentDate); DatePickerDialog picker = new DatePickerDialog(this, (view, y, m, d) -> { Calendar chosen = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")); chosen.set(y, m, d, 12, 0, 0); chosen.set(Calendar.MILLISECOND, 0); appointmentDate = chosen.getTimeInMillis(); refreshAtPosition(); }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)); Calendar min = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")); min.set(Calendar.HOUR_OF_DAY, 0); min.set(Calendar.MINUTE, 0); min.set(Calendar.SECOND, 0); picker.getDatePicker().setMinDate(min.getTimeInMillis()); min.add(Calendar.DAY_OF_YEAR, 180); picker.getDatePicker().setMaxDate(min.getTimeInMillis()); picker.show(); }
    /**
     * Formats as day, short month name and year in the app's language, always in Europe/Istanbul
     * time, so the label matches the stored day.
     */
    private String dateLabel(long milliseconds) { SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", new Locale(store.language)); format.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul")); return format.format(new Date(milliseconds)); }
    private void profile() { eyebrow("YOUR OWN LITTLE WORLD"); heading("My SELLADOR", 38); LinearLayout identity = panel(PINK); identity.addView(text(t("Beautiful things, kept close."), 29, PLUM, true)); identity.addView(text(t("Your favourites, demo orders and bridal plans live here."), 14, PLUM, false), spaced(8)); body.addView(identity, spaced(12)); body.addView(button("My wishlist", false, () -> tab("saved")), spaced(20)); body.addView(button("Orders & bridal requests", false, () -> go("history")), spaced(10)); body.addView(button("Plan a bridal appointment", false, () -> go("appointment")), spaced(10)); body.addView(button("Find my style", false, () -> go("studio")), spaced(10));
        // The language spinner maps display names to "en", "tr" or "ar" and persists the choice;
        // `render` then mirrors the layout for "ar". The reduce-motion box writes the preference
        // straight away, and the next render reads it.
        heading("Preferences", 28); heading("Language", 20); body.addView(spinner(new String[] {"English", "Türkçe", "العربية"}, store.language.equals("tr") ? "Türkçe" : store.language.equals("ar") ? "العربية" : "English", value -> { store.language = value.equals("Türkçe") ? "tr" : value.equals("العربية") ? "ar" : "en"; store.persist(); refreshAtPosition(); })); heading("Currency", 20); body.addView(spinner(new String[] {"USD", "TRY", "EUR"}, store.currency, value -> { store.currency = value; store.persist(); refreshAtPosition(); })); CheckBox motion = new CheckBox(this); motion.setText(t("Reduce motion")); motion.setTextColor(PLUM); motion.setTextSize(15); motion.setMinHeight(dp(52)); motion.setChecked(store.preferences.getBoolean("reducedMotion", false)); motion.setOnCheckedChangeListener((b, v) -> store.preferences.edit().putBoolean("reducedMotion", v).apply()); body.addView(motion, spaced(12));
        // The picker result arrives in `onActivityResult` under `IMPORT_CATALOG`. The note shows
        // which catalogue is in use by checking whether "catalogUpdated" exists in preferences.
        heading("Catalogue", 28); note("Import an exported website settings file to update the native catalogue. Custom images need a future online connection."); body.addView(button("Import catalogue", false, () -> { Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("application/json").addCategory(Intent.CATEGORY_OPENABLE); startActivityForResult(picker, IMPORT_CATALOG); }), spaced(10)); note(store.preferences.contains("catalogUpdated") ? "Imported catalogue · Saved on this device" : "Included catalogue · November 2026");
        heading("About this preview", 28); note("Fully native Android screens. No browser or web view is used for shopping. Orders and bridal requests are local demos. Live PayTR payment and website account sync are not connected."); note("Version 0.3.0 · Design preview"); }

    /**
     * Reads both record lists and shows an empty state only when neither has any entry.
     */
    private void history() { eyebrow("ON THIS DEVICE"); heading("Your SELLADOR moments.", 36); JSONArray orders = store.history("orders"), consultations = store.history("appointments"); if (orders.length() + consultations.length() == 0) { empty(body, "Your story starts here.", "Saved demo orders and bridal requests will appear here.", "Explore the collections", () -> tab("shop")); return; }
        // Orders and appointments each get a heading only when present, and null entries are
        // skipped. Order totals are divided by 100 and printed with `Locale.US`; for example,
        // 12950 shows as "129.50".
        for (String type : new String[] {"orders", "appointments"}) { JSONArray records = store.history(type); if (records.length() == 0) continue; heading(type.equals("orders") ? "Demo orders" : "Bridal requests", 27); for (int i = 0; i < records.length(); i++) { JSONObject record = records.optJSONObject(i); if (record == null) continue; LinearLayout card = panel(-1120801); card.addView(text(record.optString("reference"), 16, PLUM, false)); card.addView(text(dateLabel(record.optLong("createdAt")), 12, MUTED, false), spaced(5)); if (type.equals("orders")) { card.addView(text(record.optString("currency") + " " + String.format(Locale.US, "%.2f", record.optLong("total") / 100.0), 24, PLUM, true), spaced(8)); JSONArray lines = record.optJSONArray("lines"); if (lines != null) for (int j = 0; j < lines.length(); j++) { JSONObject line = lines.optJSONObject(j); if (line != null) card.addView(text(t(line.optString("name")) + " × " + line.optInt("quantity"), 13, PLUM, false), spaced(6)); } } else { card.addView(text(record.optString("date") + " · " + record.optString("time") + " (Istanbul)", 18, PLUM, true), spaced(8)); card.addView(text(t(record.optString("inspiration")), 14, PLUM, false), spaced(6)); } card.addView(text(t(type.equals("orders") ? "Demo · saved on this device" : "Local draft · not sent"), 12, ROSE, false), spaced(10)); body.addView(card, spaced(12)); } } }
    /**
     * Each mood card opens the shop tab filtered to its category.
     */
    private void studio() { eyebrow("THE STYLE STUDIO"); heading("Find your kind of romance.", 36); note("Choose a mood. Discover a little inspiration."); for (String[] mood : new String[][] { {"Sculptural & bold", "bridal"}, {"Everyday statement", "handbags"}, {"Playful little moments", "little"} }) { LinearLayout card = panel(mood[1].equals("little") ? SAGE : PINK); card.addView(text(t(mood[0]), 29, PLUM, true)); Button discover = button("Explore this mood", true, () -> { category = mood[1]; tab("shop"); }); card.addView(discover, spaced(16)); body.addView(card, spaced(16)); } heading("Create your shortlist", 28); note("Save your favourite pieces with a heart. They stay together in your wishlist."); body.addView(button("My wishlist", false, () -> tab("saved")), spaced(14)); }

    /**
     * Reads at most 1024 × 1024 bytes (1 MiB) and parses it only to count the products for the
     * confirmation. The import itself runs again from the same text once confirmed. Read and parse
     * errors show a message and change nothing.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMPORT_CATALOG && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream source = getContentResolver().openInputStream(data.getData())) {
                String text = NativeStore.read(source, 1024 * 1024); List<Product> parsed = NativeStore.parseCatalog(text);
                new AlertDialog.Builder(this).setTitle(t("Update catalogue?")).setMessage(parsed.size() + " " + t("visible products. Unavailable saved items will be removed.")).setPositiveButton(t("Import"), (d, which) -> { try { store.importCatalog(text); render(false); toast("Catalogue updated."); } catch (Exception e) { message("Unable to import", "Choose a valid SELLADOR settings export."); } }).setNegativeButton(t("Cancel"), null).show();
            } catch (Exception e) { message("Unable to import", "Choose a valid SELLADOR settings export under 1 MB."); }
        }
    }
    /**
     * Preselects the current currency. Picking one stores and persists it, then re-renders in
     * place so every price updates.
     */
    private void currencyDialog() { new AlertDialog.Builder(this).setTitle(t("Currency")).setSingleChoiceItems(new String[] { "USD · $", "TRY · ₺", "EUR · €" }, Arrays.asList("USD", "TRY", "EUR").indexOf(store.currency), (d, i) -> { store.currency = new String[] { "USD", "TRY", "EUR" }[i]; store.persist(); d.dismiss(); refreshAtPosition(); }).setNegativeButton(t("Cancel"), null).show(); }
}
