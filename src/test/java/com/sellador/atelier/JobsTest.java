/*
 * One test a job of the app, each starting MainActivity under Robolectric and driving it through
 * its tagged views, buttons and dialogs as a user does.
 */
package com.sellador.atelier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each start() builds a new activity, so a test can call it again mid-test to check what was kept.
 * Robolectric gives each test fresh application state, so values written in one test never reach
 * another.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
  /**
   * Kept so a test can recreate the same activity or save its instance state, as the restore test
   * does.
   */
  ActivityController<MainActivity> controller;
  /**
   * Tests read the activity's own fields (page, category, store and the rest) directly, beside
   * what the screen shows.
   */
  MainActivity activity;

  MainActivity start() { return start(null); }
  /**
   * setup() drives the activity through create, start, resume and visible. The Bundle variant
   * passes saved state into creation. Both paths also replace the controller and activity fields.
   */
  MainActivity start(Bundle saved) { controller = Robolectric.buildActivity(MainActivity.class); controller = saved == null ? controller.setup() : controller.setup(saved); return activity = controller.get(); }
  /**
   * Runs everything queued on the main looper. Work the activity posted, such as a rebuilt screen
   * or a dialog callback, is then done before the next assertion reads the views.
   */
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  /**
   * The decor view covers only the activity window. Dialogs live in their own windows and are
   * reached through dialog() instead.
   */
  View root() { return activity.getWindow().getDecorView(); }
  /**
   * findViewWithTag does not check visibility, so unlike views() this can return a view on a
   * hidden screen. The tag is the failure message, so a missing view names itself.
   */
  View tagged(String tag) { View view = root().findViewWithTag(tag); assertNotNull(tag, view); return view; }
  /**
   * performClick runs the listener even on a disabled view, so the enabled check stops a test from
   * pressing a control a user could not press.
   */
  void tap(View view) { assertTrue("enabled", view.isEnabled()); view.performClick(); idle(); }
  void tap(String tag) { tap(tagged(tag)); }
  /** Every shown view, depth first. */
  List<View> views() { List<View> out = new ArrayList<>(); walk(root(), out); return out; }
  /**
   * A view that is not shown is skipped together with its children, so hidden screens never match.
   * The order is depth-first with each parent before its children, which is the on-screen order
   * productTags() reports.
   */
  void walk(View view, List<View> out) { if (!view.isShown()) return; out.add(view); if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i), out); }
  /** The first shown view whose text or content description is the label. */
  View labelled(String label) { for (View view : views()) if (label.equals(String.valueOf(view.getContentDescription())) || view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view; fail("no view " + label); return null; }
  /**
   * Fails through labelled() when no shown view carries the label, then taps it under the same
   * enabled check as tap().
   */
  void press(String label) { tap(labelled(label)); }
  /**
   * Joins the text of each shown TextView, one per line, so a needle without a newline can only
   * match inside a single view.
   */
  String texts() { StringBuilder out = new StringBuilder(); for (View view : views()) if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n'); return out.toString(); }
  /**
   * A substring match: shows("6,450.00") passes whatever currency sign sits beside the number.
   */
  boolean shows(String text) { return texts().contains(text); }
  <T extends View> List<T> all(Class<T> type) { List<T> out = new ArrayList<>(); for (View view : views()) if (type.isInstance(view)) out.add(type.cast(view)); return out; }
  /**
   * Strips the 8-character "product:" prefix, so the tag "product:fleur" yields "fleur". Other
   * tags such as "save:fleur" are ignored. The result lists product ids in display order.
   */
  List<String> productTags() { List<String> out = new ArrayList<>(); for (View view : views()) if (String.valueOf(view.getTag()).startsWith("product:")) out.add(String.valueOf(view.getTag()).substring(8)); return out; }
  /**
   * Idles after selecting so any work the selection listener queued has run.
   */
  void choose(Spinner spinner, int position) { spinner.setSelection(position); idle(); }
  /**
   * The latest shown dialog stays the latest after it is dismissed. A message check is only
   * meaningful when the preceding step showed a new dialog.
   */
  AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
  /**
   * String.valueOf turns a null message into the text "null", so the assertion fails instead of
   * throwing.
   */
  String dialogMessage() { return String.valueOf(shadowOf(dialog()).getMessage()); }
  /**
   * setText fires any text watchers, and the idle lets the filtering or draft work they queue
   * finish.
   */
  void type(String tag, String text) { ((EditText) tagged(tag)).setText(text); idle(); }
  void back() { activity.onBackPressed(); idle(); }
  /**
   * Takes the current time in Istanbul, moves it daysAhead calendar days (rolling into the next
   * year when needed) and sets the hour to 12:00. Seconds and milliseconds stay as they were. For
   * example, 181 lands one day past the 180-day booking window.
   */
  long istanbulNoon(int daysAhead) { Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")); day.add(Calendar.DAY_OF_YEAR, daysAhead); day.set(Calendar.HOUR_OF_DAY, 12); day.set(Calendar.MINUTE, 0); return day.getTimeInMillis(); }

  /**
   * Checks that the home screen's fixed texts, all three hero dots and all five tab tags exist,
   * and that the featured cards are exactly fleur then little-bloom.
   */
  @Test public void startOpensHome() {
    start();
    assertEquals("home", activity.page);
    for (String text : new String[] {"SELLADOR", "Dress for the moment.", "The bridal edit", "Explore", "Bridal", "Handbags", "Kids", "Your next favourites", "Your forever starts here.", "Find my style", "Home", "Shop", "Saved", "Bag", "You"}) assertTrue(text, shows(text));
    for (String tag : new String[] {"hero:0", "hero:1", "hero:2", "nav:home", "nav:shop", "nav:saved", "nav:bag", "nav:profile"}) tagged(tag);
    assertEquals(List.of("fleur", "little-bloom"), productTags());
    // These calls assert presence only. The labels may be content descriptions rather than visible
    // text, which labelled() also matches.
    labelled("Search collections"); labelled("Orders & bridal requests");
  }

  @Test public void heroDotsSwitchSlidesAndOpenShop() {
    // Tapping the second dot changes the slide text and marks that dot selected.
    start(); tap("hero:1");
    assertTrue(shows("A little statement")); assertTrue(tagged("hero:1").isSelected());
    press("Explore"); assertEquals("shop", activity.page); assertEquals("handbags", activity.category);
    assertEquals(List.of("fleur", "rosa", "mina"), productTags());
    // Each tile on home opens the shop with its own category: Kids sets "little" and See all sets
    // "all".
    tap("nav:home"); press("Kids"); assertEquals("shop", activity.page); assertEquals("little", activity.category);
    tap("nav:home"); press("See all"); assertEquals("shop", activity.page); assertEquals("all", activity.category);
  }

  @Test public void shopChipsFilterPiecesAndCount() {
    // The full catalogue has 8 pieces, Bridal 2 and Kids 3, and the count text follows the active
    // chip.
    start(); tap("nav:shop"); assertTrue(shows("8 pieces"));
    press("Bridal"); assertTrue(shows("2 pieces")); assertEquals(List.of("celeste", "aurora"), productTags());
    press("Kids"); assertTrue(shows("3 pieces")); assertEquals(List.of("little-bloom", "little-garden", "little-star"), productTags());
    press("All"); assertEquals(8, productTags().size());
  }

  @Test public void searchFiltersByNameAndColourAndResets() {
    // Kids is chosen first so the next line proves that opening search resets the category to
    // "all" and focuses the search field.
    start(); press("Kids"); tap("nav:home"); press("Search collections");
    assertEquals("shop", activity.page); assertEquals("all", activity.category); assertTrue(tagged("search").hasFocus());
    // Matching ignores case and covers colours as well as names: "IVORY" finds mina and celeste.
    type("search", "IVORY"); assertEquals(List.of("mina", "celeste"), productTags());
    type("search", "fleur"); assertEquals(List.of("fleur"), productTags());
    // Query and chip combine. No bridal piece matches "fleur", so the empty state appears.
    press("Bridal"); assertTrue(productTags().isEmpty()); assertTrue(shows("No pieces found."));
    // Reset must clear the stored query, the category and the search field's own text together.
    press("Reset filters");
    assertEquals("", activity.query); assertEquals("all", activity.category);
    assertEquals("", ((EditText) tagged("search")).getText().toString()); assertEquals(8, productTags().size());
  }

  @Test public void filterDialogSortsWithBridalLast() {
    start(); tap("nav:shop"); tap("filter");
    // clickOnItem picks a row of the sort dialog by position.
    shadowOf(dialog()).clickOnItem(1);  idle();
    // Whatever key options 1 and 2 sort by, the two bridal pieces, celeste and aurora, stay at the
    // end of the list.
    assertEquals(List.of("little-star", "little-garden", "little-bloom", "rosa", "fleur", "mina", "celeste", "aurora"), productTags());
    assertEquals("Sorted", ((TextView) tagged("filter")).getText().toString());
    tap("filter"); shadowOf(dialog()).clickOnItem(2); idle();
    assertEquals(List.of("mina", "fleur", "rosa", "little-bloom", "little-garden", "little-star", "aurora", "celeste"), productTags());
    tap("filter"); shadowOf(dialog()).clickOnItem(0); idle();
    // Option 0 brings back the catalogue's own order, the same one the All chip shows.
    assertEquals(List.of("fleur", "rosa", "mina", "little-bloom", "little-garden", "little-star", "celeste", "aurora"), productTags());
  }

  @Test public void currencyFollowsEveryPriceAndIsKept() {
    // The currency control is found by its visible label, and the dialog's row 1 selects TRY.
    start(); tap("nav:shop"); press("Demo prices · USD");
    shadowOf(dialog()).clickOnItem(1); idle();
    // fleur, shown as $189.00 in USD, now reads 6,450.00.
    assertEquals("TRY", activity.store.currency); assertTrue(shows("6,450.00")); assertFalse(shows("$189.00"));
    // A second activity shows TRY without any new choice, so the currency was stored. The
    // profile's second spinner at position 2 selects EUR.
    start(); assertTrue(shows("6,450.00")); tap("nav:profile"); choose(all(Spinner.class).get(1), 2);
    assertEquals("EUR", activity.store.currency);
    start(); assertEquals("EUR", activity.store.currency); assertTrue(shows("€175.00"));
  }

  @Test public void productPageShowsOptionsAndAddsToBag() {
    start(); tap("product:fleur");
    assertEquals("product", activity.page);
    for (String text : new String[] {"HANDBAGS", "$189.00", "Colour: Rose", "Details"}) assertTrue(text, shows(text));
    // The style swatches exist as tags, and this handbag offers no size picker.
    tagged("style:Ivory"); tagged("style:Plum"); assertFalse(shows("Preferred size"));
    press("Details"); assertTrue(shows("A small top-handle bag")); assertTrue(shows("Hide details"));
    // One plus tap raises the quantity from 1 to 2, so the single bag line carries 2.
    tap("quantity-plus"); tap("add-to-bag");
    assertEquals("Added to your bag.", ShadowToast.getTextOfLatestToast());
    assertEquals(1, activity.store.bag.size()); assertEquals(2, activity.store.bag.get(0).quantity);
  }

  @Test public void wishlistHeartsToggleSavedTab() {
    // The heart on the home card saves the piece without opening it.
    start(); tap("save:fleur"); assertTrue(activity.store.saved.contains("fleur"));
    tap("nav:saved"); assertEquals(List.of("fleur"), productTags());
    tap("product:fleur"); press("Remove from wishlist"); assertFalse(activity.store.saved.contains("fleur"));
    // Back returns to the Saved tab it came from, which is now empty.
    back(); assertEquals("saved", activity.page); assertTrue(shows("Your wishlist is waiting."));
  }

  @Test public void bagPricesLinesAndTotals() {
    // little-bloom with quantity 2 and one fleur make 3 items in the bag count.
    start(); tap("product:little-bloom"); tap("quantity-plus"); tap("add-to-bag"); back();
    tap("product:fleur"); tap("add-to-bag"); back();
    assertTrue(shows("Bag (3)")); tap("nav:bag");
    // $178.00 is the little-bloom line (2 × $89) and $367.00 the subtotal (178 + 189).
    assertTrue(shows("$178.00")); assertTrue(shows("$367.00"));
    // fleur at quantity 2 makes its line $378.00 (2 × 189), and the bag count rises to 4.
    press("Increase quantity: The Fleur bag"); assertTrue(shows("$378.00")); assertTrue(shows("Bag (4)"));
    press("Decrease quantity: Little Bloom dress"); press("Decrease quantity: Little Bloom dress");
    // Two decreases from 2 take little-bloom below 1, which removes its line and leaves a subtotal
    // of $378.00.
    assertEquals(1, activity.store.bag.size()); assertTrue(shows("Demo subtotal")); assertTrue(shows("$378.00"));
    press("Remove"); assertTrue(activity.store.bag.isEmpty()); assertTrue(shows("A little room for romance."));
  }

  @Test public void placeDemoOrderWithGiftWrapping() {
    start(); tap("product:fleur"); tap("add-to-bag"); back(); tap("nav:bag"); tap("checkout");
    // The first checkbox on checkout is gift wrapping, priced $5.00 in USD.
    CheckBox gift = all(CheckBox.class).get(0); assertEquals("Add gift wrapping · $5.00", gift.getText().toString()); tap(gift);
    type("field:giftMessage", "For Ayla"); press("Review my total");
    // The review shows 189 + 5 = $194.00 and echoes the gift message.
    for (String text : new String[] {"The Fleur bag × 1", "$189.00", "$5.00", "$194.00", "For Ayla"}) assertTrue(text, shows(text));
    tap("place-demo-order");
    assertEquals("receipt", activity.page); assertTrue(activity.receipt.optString("reference").startsWith("DEMO-"));
    assertTrue(shows(activity.receipt.optString("reference"))); assertTrue(activity.store.bag.isEmpty());
    // History stores the total in cents: $194.00 is 19400.
    assertEquals(19400, activity.store.history("orders").optJSONObject(0).optLong("total"));
    press("View my history"); assertTrue(shows("Demo orders")); assertTrue(shows("USD 194.00"));
  }

  void fillAppointment(String name, String email) { type("field:name", name); type("field:email", email); }
  /**
   * Confirms through tap(), so the positive button must be enabled.
   */
  void pickDay(int daysAhead) {
    tap("appointment-date"); DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The Istanbul calendar makes year, month and day Istanbul's date for that instant, whatever
    // the device zone.
    Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")); day.setTimeInMillis(istanbulNoon(daysAhead));
    picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
  }

  /**
   * Each save shows only the first failing check, in a fixed order: name and email, then date,
   * then time, then consent.
   */
  @Test public void bridalAppointmentRefusesAtFirstFailingCheckThenSaves() {
    start(); press("Plan a bridal appointment"); assertEquals("appointment", activity.page);
    press("Save bridal request"); assertEquals("Enter your full name and a valid email address.", dialogMessage());
    fillAppointment("Ayla Demir", "ayla@example.com");
    press("Save bridal request"); assertEquals("Please choose a date within the next 180 days.", dialogMessage());
    // An appointmentDate of 0 means no date has been picked yet.
    pickDay(1); assertNotEquals(0, activity.appointmentDate);
    press("Save bridal request"); assertEquals("Choose a preferred consultation time.", dialogMessage());
    // Time position 2 is later saved as "12:00". The first spinner is changed and changed back,
    // and the saved type is still "Video consultation" with the chosen time kept.
    choose(all(Spinner.class).get(1), 2); choose(all(Spinner.class).get(0), 1); choose(all(Spinner.class).get(0), 0);
    press("Save bridal request"); assertEquals("Please agree to save the request on this device.", dialogMessage());
    // The first checkbox on this page is the consent box.
    tap(all(CheckBox.class).get(0)); press("Save bridal request");
    assertEquals("receipt", activity.page);
    JSONObject saved = activity.store.history("appointments").optJSONObject(0);
    assertTrue(saved.optString("reference").startsWith("BRIDAL-")); assertEquals("12:00", saved.optString("time")); assertEquals("Video consultation", saved.optString("type"));
    assertTrue(shows(saved.optString("reference")));
  }

  @Test public void bridalPieceRequestsPriceThroughAppointment() {
    start(); tap("nav:shop"); tap("product:celeste");
    // A bridal piece has no price and turns the add button into a price request.
    assertTrue(shows("Price on request")); assertEquals("Request price", ((TextView) tagged("add-to-bag")).getText().toString());
    tap("add-to-bag");
    // The request fills in the piece as the appointment's inspiration, shown in the third spinner,
    // and leaves the bag untouched.
    assertEquals("appointment", activity.page); assertEquals("The Celeste gown", activity.inspiration);
    assertEquals("The Celeste gown", all(Spinner.class).get(2).getSelectedItem());
    assertTrue(activity.store.bag.isEmpty());
  }

  @Test public void styleStudioMoodsOpenShopAndWishlist() {
    start(); press("Find my style"); assertEquals("studio", activity.page);
    // labelled() returns only the first match, so the three identical mood buttons are gathered by
    // hand.
    List<View> moods = new ArrayList<>(); for (View view : views()) if (view instanceof TextView && "Explore this mood".contentEquals(((TextView) view).getText())) moods.add(view);
    // The second mood opens the shop on handbags.
    assertEquals(3, moods.size()); tap(moods.get(1));
    assertEquals("shop", activity.page); assertEquals("handbags", activity.category);
    tap("nav:home"); press("Find my style"); press("My wishlist"); assertEquals("saved", activity.page);
  }

  @Test public void languageTranslatesMirrorsAndIsKept() {
    // The profile's first spinner sets the language: position 1 is "tr" and position 2 is "ar".
    start(); tap("nav:profile"); choose(all(Spinner.class).get(0), 1);
    assertEquals("tr", activity.store.language); assertTrue(shows("Tercihler"));
    // Turkish also changes number formatting: $189.00 becomes $189,00.
    tap("nav:home"); assertTrue(shows("An için giyin.")); assertTrue(shows("$189,00")); assertTrue(shows("Ana sayfa"));
    tap("nav:profile"); choose(all(Spinner.class).get(0), 2);
    // Each screen root is tagged "screen:<page>", and Arabic lays it out right to left.
    assertTrue(shows("التفضيلات")); assertEquals(View.LAYOUT_DIRECTION_RTL, tagged("screen:profile").getLayoutDirection());
    // A new activity starts in the stored language and keeps the home screen right to left.
    start(); assertEquals("ar", activity.store.language); assertTrue(shows("تأنّقي للحظة.")); assertEquals(View.LAYOUT_DIRECTION_RTL, tagged("screen:home").getLayoutDirection());
  }

  @Test public void reduceMotionStopsTheFadeAndIsKept() {
    // performClick alone renders the next screen without running a frame, so a fade shows at its start
    start(); tagged("nav:profile").performClick(); assertEquals(0f, tagged("screen:profile").getAlpha(), 0f); idle();
    // The first checkbox on the profile is the reduce-motion switch.
    CheckBox motion = all(CheckBox.class).get(0); tap(motion); assertTrue(motion.isChecked());
    // With motion reduced, the next screen is at full alpha straight after the click, without
    // running a frame.
    tagged("nav:shop").performClick(); assertEquals(1f, tagged("screen:shop").getAlpha(), 0f);
    // A new activity keeps the setting, so screens open at full alpha and the box stays checked.
    start(); tagged("nav:profile").performClick(); assertEquals(1f, tagged("screen:profile").getAlpha(), 0f); assertTrue(all(CheckBox.class).get(0).isChecked());
  }

  /**
   * Call only after the press that launched the picker, since it consumes the next activity
   * started for a result.
   */
  void importFile(String text) {
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction()); assertEquals("application/json", picker.getType());
    // The URI includes the text length, so each import in one test reads its own registered
    // stream.
    Uri uri = Uri.parse("content://files/settings-" + text.length() + ".json");
    shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    // Delivers the chosen document as a RESULT_OK result, then idles so reading and parsing have
    // finished.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri)); idle();
  }

  @Test public void importCatalogueConfirmsThenReplacesAndCleans() throws JSONException {
    // product() defaults to style Rose; setting size "One size" keeps the fleur bag line valid.
    // hidden-one is not visible, so the catalogue has 1 visible product.
    String imported = NativeStoreTest.catalog(NativeStoreTest.product("fleur", "handbags").put("sizes", new JSONArray().put("One size")), NativeStoreTest.product("hidden-one", "little").put("visible", false));
    start(); tap("save:little-bloom"); tap("product:fleur"); tap("add-to-bag"); back(); tap("product:little-bloom"); tap("add-to-bag"); back();
    tap("nav:profile"); assertTrue(shows("Included catalogue · November 2026"));
    // Truncated JSON is refused and the 8 included products stay.
    press("Import catalogue"); importFile("{\"products\": [");
    assertEquals("Choose a valid SELLADOR settings export under 1 MB.", dialogMessage()); assertEquals(8, activity.store.products.size());
    // Valid JSON padded past 1 MiB is refused by size alone.
    press("Import catalogue"); importFile(imported + " ".repeat(1024 * 1024));
    assertEquals("Choose a valid SELLADOR settings export under 1 MB.", dialogMessage()); assertEquals(8, activity.store.products.size());
    press("Import catalogue"); importFile(imported);
    // A valid file only asks for confirmation; nothing changes until the positive button is
    // pressed.
    assertEquals("1 visible products. Unavailable saved items will be removed.", dialogMessage());
    tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    // The little-bloom line and its saved heart go with their product, while the fleur line
    // survives.
    assertEquals(1, activity.store.products.size()); assertEquals(1, activity.store.bag.size()); assertTrue(activity.store.saved.isEmpty());
    assertTrue(shows("Imported catalogue · Saved on this device"));
  }

  @Test public void backWalksTheStackAndTabsClearIt() {
    // shop → product → appointment, since the bridal piece's button opens the appointment page.
    start(); tap("nav:shop"); tap("product:celeste"); tap("add-to-bag"); assertEquals("appointment", activity.page);
    // The in-page Back button pops to the product it came from.
    press("Back"); assertEquals("product", activity.page); assertEquals("celeste", activity.productId);
    back(); assertEquals("shop", activity.page);
    // "View bag" switches tab, and the next line shows that a tab switch leaves only home beneath
    // it.
    tap("product:celeste"); tap("add-to-bag"); press("View bag"); assertEquals("bag", activity.page);
    back(); assertEquals("home", activity.page);
    // Back on home with nothing beneath it finishes the activity.
    back(); assertTrue(activity.isFinishing());
  }

  @Test public void restoreBringsBackScreenDraftsAndReceipt() {
    start(); tap("product:fleur"); tap("style:Plum"); tap("quantity-plus"); tap("quantity-plus");
    // recreate() rebuilds the activity through saved state, so the reference must be taken again
    // from the controller.
    controller.recreate(); activity = controller.get();
    // One start plus two taps gives quantity 3, and the chosen style survives too.
    assertEquals("product", activity.page); assertEquals("Plum", activity.chosenStyle); assertTrue(shows("Colour: Plum")); assertEquals(3, activity.chosenQuantity);
    // An incomplete email is kept as a draft, since only saving validates it.
    back(); press("Plan a bridal appointment"); fillAppointment("Ayla", "ayla@"); pickDay(2);
    // Restoring into a separately built activity tests the Bundle path apart from recreate().
    Bundle state = new Bundle(); controller.saveInstanceState(state); start(state);
    assertEquals("appointment", activity.page); assertEquals("Ayla", ((EditText) tagged("field:name")).getText().toString()); assertNotEquals(0, activity.appointmentDate);
    back(); assertEquals("home", activity.page);
    tap("product:fleur"); tap("add-to-bag"); press("View bag"); tap("checkout"); press("Review my total"); tap("place-demo-order");
    String reference = activity.receipt.optString("reference"); controller.recreate(); activity = controller.get();
    assertEquals("receipt", activity.page); assertTrue(shows(reference));
  }

  @Test public void bagWishlistAndHistorySurviveRestartAndStoredBagIsCleaned() {
    start(); tap("product:fleur"); tap("add-to-bag"); back(); tap("save:little-bloom"); press("Plan a bridal appointment");
    // Time position 4 is saved as "16:00 (Istanbul)".
    fillAppointment("Ayla Demir", "ayla@example.com"); pickDay(3); choose(all(Spinner.class).get(1), 4); tap(all(CheckBox.class).get(0)); press("Save bridal request");
    start(); assertEquals(1, activity.store.bag.size()); assertTrue(activity.store.saved.contains("little-bloom")); assertTrue(shows("Bag (1)"));
    press("Orders & bridal requests"); assertTrue(shows("Bridal requests")); assertTrue(shows("16:00 (Istanbul)"));
    // commit() writes at once so the next activity reads this bag. org.json accepts the single
    // quotes.
    activity.store.preferences.edit().putString("bag", "[{'id':'fleur','size':'One size','style':'Rose','quantity':12},{'id':'celeste','size':'Made to measure','style':'Ivory','quantity':1},{'id':'fleur','size':'One size','style':'Ivory','quantity':1},{'id':'gone','size':'S','style':'Red','quantity':1}]").commit();
    // Only one line of 3 is left: 12 is cut to fleur Rose's stock of 3, the bridal celeste line
    // and the Ivory line, which the product page shows as unavailable, are dropped, and so is the
    // unknown id.
    start(); assertEquals(1, activity.store.bag.size()); assertEquals(3, activity.store.bag.get(0).quantity); assertTrue(shows("Bag (3)"));
  }

  @Test public void productStepperAndAddAreBoundedByStockAndTen() {
    // fleur Rose has 3 in stock, so two plus taps from 1 reach the limit.
    start(); tap("product:fleur"); tap("quantity-plus"); tap("quantity-plus");
    assertFalse(tagged("quantity-plus").isEnabled()); tap("add-to-bag");
    // The bag already holds all 3, so a second add is refused as a whole and the line stays at 3.
    tap("add-to-bag"); assertEquals("Maximum available quantity reached.", ShadowToast.getTextOfLatestToast()); assertEquals(3, activity.store.bag.get(0).quantity);
    tap("style:Ivory"); assertEquals("Unavailable", ((TextView) tagged("add-to-bag")).getText().toString()); assertFalse(tagged("add-to-bag").isEnabled());
    // tap() fails on a disabled view, so nine enabled taps that end at the cap of 10 mean choosing
    // Plum reset the quantity to 1.
    tap("style:Plum"); for (int i = 0; i < 9; i++) tap("quantity-plus");
    assertFalse(tagged("quantity-plus").isEnabled()); assertEquals(10, activity.chosenQuantity); tap("quantity-minus"); assertTrue(tagged("quantity-plus").isEnabled());
    // Kids pieces show their category label and a size picker.
    back(); tap("product:little-bloom"); assertTrue(shows("KIDS")); assertTrue(shows("Preferred size"));
    press("4-5 years"); assertEquals("4-5 years", activity.chosenSize);
    press("Size guide"); assertTrue(dialogMessage().startsWith("Age sizes are indicative."));
  }

  @Test public void appointmentRefusesBadEmailFarDatePastSlotAndBoundsThePicker() {
    // An address without a dot in its domain is refused.
    start(); press("Plan a bridal appointment"); fillAppointment("Ayla Demir", "ayla@example");
    press("Save bridal request"); assertEquals("Enter your full name and a valid email address.", dialogMessage());
    type("field:email", "ayla@example.com");
    tap("appointment-date"); DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    long span = picker.getDatePicker().getMaxDate() - picker.getDatePicker().getMinDate();
    // 86400000 ms is one day. The picker's range spans about 180 days and starts no later than
    // now.
    assertTrue(span >= 179L * 86400000 && span <= 181L * 86400000); assertTrue(picker.getDatePicker().getMinDate() <= System.currentTimeMillis());
    // Setting the field directly gets past the picker's bounds, so the save check itself is
    // tested.
    picker.dismiss(); activity.appointmentDate = istanbulNoon(181);
    press("Save bridal request"); assertEquals("Please choose a date within the next 180 days.", dialogMessage());
    pickDay(0); choose(all(Spinner.class).get(1), 1); tap(all(CheckBox.class).get(0)); press("Save bridal request");
    // 10:00 today is already past once Istanbul's clock passes ten; before that it is a valid slot
    if (Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul")).get(Calendar.HOUR_OF_DAY) >= 10) assertEquals("Choose a future consultation time.", dialogMessage());
    else assertEquals("receipt", activity.page);
  }
}
