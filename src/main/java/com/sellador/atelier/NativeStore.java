/*
 * Holds the shop's in-memory state, including the product catalogue, the shopping bag, saved
 * product ids, currency and language, and keeps it in SharedPreferences. The constructor reads the
 * preferences and bundled assets, then cleans the restored bag and saved set against the catalogue
 * it loaded. The bag methods, catalogue import and preference changes all call persist, which
 * writes the bag, saved set, currency and language back asynchronously. Orders and bridal requests
 * go through saveRecord instead, which commits synchronously and keeps a newest-first history of
 * at most 100 entries per key.
 */
package com.sellador.atelier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeStore {
    public static final class Product {
        public String id, category, name, description, colour, image, tag;
        public final List<String> sizes = new ArrayList<>(), styles = new ArrayList<>();
        public final Map<String, Long> prices = new HashMap<>();
        public boolean tracked;
        public final Map<String, Integer> stock = new HashMap<>();
        /**
         * Bridal products cannot go in the bag, are left out of the subtotal and show a translated
         * "Price on request" instead of a price.
         */
        public boolean bridal() { return category.equals("bridal"); }
        // Stock is keyed by size and style joined with a NUL; untracked products count as ten available.
        public int available(String size, String style) {
            Integer n = stock.get(size + "\0" + style);
            // A tracked product with no entry for a combination has zero available; an untracked
            // product always reports ten for any combination, with no check that the size or style
            // exists.
            return tracked ? (n == null ? 0 : n) : 10;
        }
    }
    public static final class Line {
        public String productId, size, style; public int quantity;
        public Line(String id, String size, String style, int quantity) { productId = id; this.size = size; this.style = style; this.quantity = quantity; }
        /**
         * Quantity is left out, so two lines for the same product, size and style match however
         * many units each holds.
         */
        public boolean matches(Line other) { return productId.equals(other.productId) && size.equals(other.size) && style.equals(other.style); }
    }

    /**
     * This is not final because importCatalog replaces the whole list, so a Product reference held
     * elsewhere can outlive the catalogue it came from.
     */
    public List<Product> products = new ArrayList<>();
    public final List<Line> bag = new ArrayList<>();
    public final Set<String> saved = new HashSet<>();
    public String currency, language;
    private final Context context; final SharedPreferences preferences;
    private JSONObject translations = new JSONObject();

    public NativeStore(Context context) {
        this.context = context; preferences = context.getSharedPreferences("sellador-native", Context.MODE_PRIVATE);
        currency = preferences.getString("currency", "USD");
        // A stored currency outside the three priced codes would make prices.get return null, so
        // it is reset to USD.
        if (!Arrays.asList("USD", "TRY", "EUR").contains(currency)) currency = "USD";
        String device = Locale.getDefault().getLanguage();
        // With no stored choice, the language follows the device only for Arabic or Turkish; any
        // other device language gives English.
        language = preferences.getString("language", Arrays.asList("ar", "tr").contains(device) ? device : "en");
        // If the translations asset cannot be read, the empty object stays in place and t returns
        // every key unchanged.
        try { translations = new JSONObject(asset("translations.json")); } catch (Exception ignored) {}
        // The bundled catalogue is read as the default argument even when a stored copy exists. If
        // the stored copy fails to parse, the bundled one is tried, and only when both fail does
        // construction throw.
        try { products = parseCatalog(preferences.getString("catalog", asset("catalog.json"))); }
        catch (Exception ignored) { try { products = parseCatalog(asset("catalog.json")); } catch (Exception fatal) { throw new IllegalStateException("Catalogue unavailable", fatal); } }
        saved.addAll(preferences.getStringSet("saved", new HashSet<>()));
        try {
            JSONArray local = new JSONArray(preferences.getString("bag", "[]"));
            for (int i = 0; i < local.length(); i++) {
                JSONObject row = local.getJSONObject(i); Product p = find(row.optString("id"));
                String size = row.optString("size"), style = row.optString("style"); int q = row.optInt("quantity");
                // Restored lines must still fit the current catalogue: non-bridal, a known size
                // and style, a positive quantity and stock left. Their quantity is then clamped by
                // ShopMath.quantity and by what is available.
                if (p != null && !p.bridal() && p.sizes.contains(size) && p.styles.contains(style) && q > 0 && p.available(size, style) > 0)
                    bag.add(new Line(p.id, size, style, Math.min(ShopMath.quantity(q), p.available(size, style))));
            }
        } catch (Exception ignored) {}
        // Saved ids that no longer match a product are dropped, for example after a catalogue
        // import removed them.
        saved.retainAll(productIds());
    }

    private String asset(String name) throws IOException {
        // Assets are capped at 1048576 bytes, so an oversized file fails with an IOException
        // instead of being loaded in full.
        try (InputStream input = context.getAssets().open(name)) { return read(input, 1048576); }
    }
    public static String read(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(); byte[] bytes = new byte[8192]; int n;
        // The size check runs before each chunk is written, so the buffer never grows past the
        // limit; bytes are decoded as UTF-8 only after the whole stream is read.
        while ((n = input.read(bytes)) != -1) { if (output.size() + n > limit) throw new IOException("File too large"); output.write(bytes, 0, n); }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    public static List<Product> parseCatalog(String text) throws JSONException {
        // The product list can sit at the top level or inside a "config" or "data" wrapper, and
        // "config" is checked first.
        JSONObject root = new JSONObject(text); root = root.has("config") ? root.getJSONObject("config") : root.has("data") ? root.getJSONObject("data") : root;
        Set<String> hidden = new HashSet<>(); JSONArray categories = root.optJSONArray("collections");
        // A collection counts as visible unless it says otherwise. Products in hidden collections
        // are skipped below, not rejected.
        if (categories != null) for (int i = 0; i < categories.length(); i++) { JSONObject c = categories.getJSONObject(i); if (!c.optBoolean("visible", true)) hidden.add(c.getString("id")); }
        JSONArray source = root.getJSONArray("products"); if (source.length() > 200) throw new JSONException("Too many products");
        List<Product> result = new ArrayList<>(); Set<String> ids = new HashSet<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject r = source.getJSONObject(i); if (!r.optBoolean("visible", true) || hidden.contains(r.optString("category"))) continue;
            Product p = new Product(); p.id = r.getString("id"); p.category = r.getString("category"); p.name = r.getString("name");
            p.description = r.optString("description"); p.colour = r.optString("colour"); p.image = r.optString("image"); p.tag = r.optString("tag");
            // One invalid product rejects the whole catalogue, so importCatalog never installs a
            // partial list. Rejection covers a malformed or duplicate id, a bad name or
            // description length, or a category outside bridal, handbags and little.
            if (!p.id.matches("[a-z0-9-]{1,80}") || !ids.add(p.id) || p.name.isEmpty() || p.name.length() > 100 || p.description.length() > 2000 || !Arrays.asList("bridal", "handbags", "little").contains(p.category)) throw new JSONException("Invalid product");
            readOptions(r.getJSONArray("sizes"), p.sizes); readOptions(r.getJSONArray("styles"), p.styles);
            JSONObject prices = r.getJSONObject("prices");
            // All three currencies need a price that converts to a positive amount, because
            // subtotal and money look up the current currency without a null check.
            for (String code : new String[]{"USD", "TRY", "EUR"}) { long minor = ShopMath.cents(prices.getDouble(code)); if (minor <= 0) throw new JSONException("Price required"); p.prices.put(code, minor); }
            // An empty or missing stock array leaves the product untracked, so it reports ten
            // available for every combination.
            JSONArray stock = r.optJSONArray("stock"); p.tracked = stock != null && stock.length() > 0;
            // Stock keys use the same size, NUL and style format that available looks up, so a
            // catalogue row for "M" and "Rose" is stored under "M\0Rose".
            if (p.tracked) { if (stock.length() > 900) throw new JSONException("Too much stock"); for (int j = 0; j < stock.length(); j++) { JSONObject s = stock.getJSONObject(j); int q = s.getInt("quantity"); if (q < 0 || q > 100000) throw new JSONException("Invalid stock"); p.stock.put(s.getString("size") + "\0" + s.getString("style"), q); } }
            result.add(p);
        }
        return result;
    }
    /**
     * Each product needs one to thirty options, and each option must be one to sixty characters
     * long.
     */
    private static void readOptions(JSONArray source, List<String> target) throws JSONException { if (source.length() < 1 || source.length() > 30) throw new JSONException("Invalid options"); for (int i = 0; i < source.length(); i++) { String value = source.getString(i); if (value.isEmpty() || value.length() > 60) throw new JSONException("Invalid option"); target.add(value); } }
    private Set<String> productIds() { Set<String> result = new HashSet<>(); for (Product product : products) result.add(product.id); return result; }
    public Product find(String id) { for (Product product : products) if (product.id.equals(id)) return product; return null; }
    public void importCatalog(String text) throws JSONException {
        // The list is swapped only after parsing succeeds, so a bad import throws and leaves the
        // current catalogue and the stored text unchanged.
        products = parseCatalog(text);
        preferences.edit().putString("catalog", text).putString("catalogUpdated", new Date().toString()).apply();
        Iterator<Line> iterator = bag.iterator();
        while (iterator.hasNext()) { Line line = iterator.next(); Product p = find(line.productId); if (p == null || p.bridal() || !p.sizes.contains(line.size) || !p.styles.contains(line.style) || p.available(line.size, line.style) < 1) iterator.remove(); }
        // This cannot meet a missing product because the loop above already removed lines whose
        // product vanished or ran out of stock.
        for (Line line : bag) line.quantity = Math.min(line.quantity, find(line.productId).available(line.size, line.style));
        saved.retainAll(productIds()); persist();
    }
    public boolean add(Product product, String size, String style) { return addQuantity(product, size, style, 1); }
    public boolean addQuantity(Product product, String size, String style, int requested) {
        // A single add is limited to one to ten units, and only for options the product offers.
        if (product.bridal() || requested < 1 || requested > 10 || !product.sizes.contains(size) || !product.styles.contains(style)) return false;
        int available = Math.min(10, product.available(size, style)); Line incoming = new Line(product.id, size, style, requested);
        // Merging into a matching line is all or nothing. With 3 available and 2 already in the
        // bag, adding 2 would make 4, so the call returns false and leaves the line at 2.
        for (Line line : bag) if (line.matches(incoming)) { if (line.quantity + requested > available) return false; line.quantity += requested; persist(); return true; }
        if (requested > available) return false; bag.add(incoming); persist(); return true;
    }
    /**
     * Dropping below one removes the line. Otherwise the result is capped at ten and at current
     * stock, so quantity 10 with delta +1 stays at 10.
     */
    public void change(Line line, int delta) { int next = line.quantity + delta; if (next < 1) bag.remove(line); else { Product p = find(line.productId); line.quantity = Math.min(10, Math.min(next, p.available(line.size, line.style))); } persist(); }
    /**
     * Removing an id always works, but an id is only added when the current catalogue contains it.
     */
    public void toggleSaved(String id) { if (saved.contains(id)) saved.remove(id); else if (find(id) != null) saved.add(id); persist(); }
    public int count() { int total = 0; for (Line line : bag) total += line.quantity; return total; }
    /**
     * Totals are in minor units of the current currency, and bridal or missing products add
     * nothing.
     */
    public long subtotal() { long total = 0; for (Line line : bag) { Product p = find(line.productId); if (p != null && !p.bridal()) total += ShopMath.lineTotal(p.prices.get(currency), line.quantity); } return total; }
    /**
     * The gift-wrap fee is in minor units: 20000 for TRY and 500 for the other currencies.
     */
    public long wrapping() { return currency.equals("TRY") ? 20000 : 500; }
    public String money(long value) {
        Locale locale = language.equals("tr") ? new Locale("tr", "TR") : language.equals("ar") ? new Locale("ar") : Locale.US;
        // Minor units are divided by 100 before formatting, so 500 in USD under English shows as
        // $5.00; the language picks the locale and the currency picks the symbol.
        NumberFormat format = NumberFormat.getCurrencyInstance(locale); format.setCurrency(Currency.getInstance(currency)); return format.format(value / 100.0);
    }
    public String price(Product product) { return product.bridal() ? t("Price on request") : money(product.prices.get(currency)); }
    /**
     * Each translation entry is an array with Turkish at index 0 and Arabic at index 1, and the
     * key itself is returned whenever an entry or index is missing.
     */
    public String t(String key) { if (language.equals("en")) return key; JSONArray row = translations.optJSONArray(key); return row == null ? key : row.optString(language.equals("tr") ? 0 : 1, key); }
    public void persist() {
        JSONArray array = new JSONArray();
        try { for (Line line : bag) array.put(new JSONObject().put("id", line.productId).put("size", line.size).put("style", line.style).put("quantity", line.quantity)); }
        catch (JSONException error) { throw new IllegalStateException(error); }
        // The saved set is copied before it is written, and apply writes in the background, so a
        // crash right after a change can lose it.
        preferences.edit().putString("bag", array.toString()).putStringSet("saved", new HashSet<>(saved)).putString("currency", currency).putString("language", language).apply();
    }
    /**
     * A missing or corrupt history gives an empty array instead of throwing.
     */
    public JSONArray history(String key) { try { return new JSONArray(preferences.getString(key, "[]")); } catch (Exception ignored) { return new JSONArray(); } }
    public JSONObject saveRecord(String key, JSONObject record) throws JSONException {
        // The reference joins a prefix to the first eight characters of a random UUID in upper
        // case; every key other than "orders" gets the bridal prefix.
        record.put("reference", (key.equals("orders") ? "DEMO-" : "BRIDAL-") + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT));
        record.put("createdAt", System.currentTimeMillis()); JSONArray old = history(key); JSONArray records = new JSONArray().put(record);
        // The new record goes first and up to 99 older ones follow, so the history stays
        // newest-first and capped at 100.
        for (int i = 0; i < Math.min(99, old.length()); i++) records.put(old.get(i));
        // For orders, the stored bag is cleared in the same commit as the record, so a saved order
        // never leaves its bag behind on disk.
        SharedPreferences.Editor edit = preferences.edit().putString(key, records.toString()); if (key.equals("orders")) edit.putString("bag", "[]");
        if (!edit.commit()) throw new IllegalStateException("Unable to save record"); return record;
    }
    public JSONObject placeOrder(boolean wrap, String note) throws JSONException {
        if (bag.isEmpty()) throw new IllegalStateException("Empty bag");
        // Totals are taken from the current bag and currency before the stock check below, and the
        // wrap fee is counted only when requested.
        JSONObject order = new JSONObject().put("currency", currency).put("subtotal", subtotal()).put("wrapping", wrap ? wrapping() : 0L).put("total", subtotal() + (wrap ? wrapping() : 0L)).put("message", note).put("status", "Demo \u00b7 saved on this device");
        // Every line is checked against current stock before anything is saved, so any shortfall
        // aborts the order and leaves history and bag unchanged.
        JSONArray lines = new JSONArray(); for (Line line : bag) { Product p = find(line.productId); if (p == null || p.available(line.size, line.style) < line.quantity) throw new IllegalStateException("Stock changed"); lines.put(new JSONObject().put("name", p.name).put("size", line.size).put("style", line.style).put("quantity", line.quantity).put("unitPrice", p.prices.get(currency))); }
        // The in-memory bag is cleared only after saveRecord has committed, and persist then
        // stores the emptied bag with the other settings.
        order.put("lines", lines); saveRecord("orders", order); bag.clear(); persist(); return order;
    }

    public int drawable(Product product) {
        // Catalogue image names map to bundled drawables, and unknown names return 0, which is
        // never a valid resource id.
        switch (product.image) {
            case "bridal.png": return R.drawable.celeste;
            case "handbag.png": return R.drawable.rosa;
            case "little.png": return R.drawable.petal;
            case "campaign-v2.png": return R.drawable.campaign;
            case "bag-v2.png": return R.drawable.handbag;
            case "little-v2.png": return R.drawable.children;
            case "native-fleur.png": return R.drawable.fleur_rose;
            case "native-bridal.png": return R.drawable.bridal_edit;
            default: return 0;
        }
    }
}
