/*
 * Unit tests for NativeStore: catalogue parsing and its limits, adding to and changing bag lines,
 * catalogue import, order placement, saved history and the cleanup the constructor does on stored
 * data. Each test builds a store on Robolectric's application context, which starts empty per
 * test. Every mutation runs against the included 8-piece catalogue or a small catalogue imported
 * first. The static builders product(), stock() and catalog() are shared with JobsTest.
 */
package com.sellador.atelier;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeStoreTest {
  /**
   * A minimal valid product. Tests break one field at a time. A TRY price of 300.5 becomes 30050
   * cents.
   */
  static JSONObject product(String id, String category) throws JSONException {
    return new JSONObject().put("id", id).put("category", category).put("name", "Piece " + id)
        .put("sizes", new JSONArray().put("S").put("M")).put("styles", new JSONArray().put("Rose"))
        .put("prices", new JSONObject().put("USD", 10).put("TRY", 300.5).put("EUR", 9));
  }
  static JSONObject stock(String size, String style, int quantity) throws JSONException { return new JSONObject().put("size", size).put("style", style).put("quantity", quantity); }
  /**
   * Wraps the products under a "products" key and returns the JSON text that parseCatalog and
   * importCatalog take.
   */
  static String catalog(JSONObject... products) throws JSONException { JSONArray list = new JSONArray(); for (JSONObject p : products) list.put(p); return new JSONObject().put("products", list).toString(); }
  Context context() { return RuntimeEnvironment.getApplication(); }

  @Test public void parseCatalogRefusesAnyInvalidProduct() throws JSONException {
    // Each entry breaks one rule: an id with capitals and a space, an unknown category, an empty
    // name, a 2001-character description, no sizes, a 61-character style, a zero price, a missing
    // TRY price and negative stock.
    JSONObject[] bad = {
      product("Bad Id", "little"), product("x", "shoes"), product("x", "little").put("name", ""),
      product("x", "little").put("description", "d".repeat(2001)), product("x", "little").put("sizes", new JSONArray()),
      product("x", "little").put("styles", new JSONArray().put("s".repeat(61))), product("x", "little").put("prices", new JSONObject().put("USD", 10).put("TRY", 0).put("EUR", 9)),
      product("x", "little").put("prices", new JSONObject().put("USD", 10).put("EUR", 9)), product("x", "little").put("stock", new JSONArray().put(stock("S", "Rose", -1))),
    };
    // fail() throws an AssertionError, not a JSONException, so an accepted product escapes the
    // empty catch and fails the test.
    for (JSONObject p : bad) { try { NativeStore.parseCatalog(catalog(p)); fail("accepted " + p); } catch (JSONException expected) { } }
    try { NativeStore.parseCatalog(catalog(product("x", "little"), product("x", "bridal"))); fail("duplicate id"); } catch (JSONException expected) { }
    // 201 products are one more than a 200-product limit.
    JSONObject[] many = new JSONObject[201]; for (int i = 0; i < many.length; i++) many[i] = product("p" + i, "little");
    try { NativeStore.parseCatalog(catalog(many)); fail("too many"); } catch (JSONException expected) { }
  }

  @Test public void parseCatalogSkipsHiddenCollectionsAndProducts() throws JSONException {
    // b falls with its hidden bridal collection and c is hidden itself, so only a is left.
    JSONObject root = new JSONObject(catalog(product("a", "little"), product("b", "bridal"), product("c", "handbags").put("visible", false)))
        .put("collections", new JSONArray().put(new JSONObject().put("id", "bridal").put("visible", false)).put(new JSONObject().put("id", "little")));
    List<NativeStore.Product> products = NativeStore.parseCatalog(new JSONObject().put("config", root).toString());
    assertEquals(1, products.size()); assertEquals("a", products.get(0).id); assertEquals(30050L, (long) products.get(0).prices.get("TRY"));
    // The same catalogue is also found under a "data" key, as it is under "config".
    assertEquals(1, NativeStore.parseCatalog(new JSONObject().put("data", root).toString()).size());
  }

  @Test public void addQuantityMergesAllOrNothingWithinStock() throws JSONException {
    NativeStore store = new NativeStore(context());
    // t tracks stock (3 of S/Rose, 0 of M/Rose), u has no stock list and b is bridal.
    store.importCatalog(catalog(product("t", "little").put("stock", new JSONArray().put(stock("S", "Rose", 3)).put(stock("M", "Rose", 0))), product("u", "little"), product("b", "bridal")));
    NativeStore.Product tracked = store.find("t"), untracked = store.find("u");
    assertTrue(store.addQuantity(tracked, "S", "Rose", 2));
    // 2 + 2 = 4 exceeds 3, so the whole add is refused and the line stays at 2.
    assertFalse(store.addQuantity(tracked, "S", "Rose", 2)); assertEquals(2, store.bag.get(0).quantity);
    // The same size and style merge into one line, which reaches 3.
    assertTrue(store.addQuantity(tracked, "S", "Rose", 1)); assertEquals(3, store.count()); assertEquals(1, store.bag.size());
    // A size with zero stock and a size not offered are both refused.
    assertFalse(store.addQuantity(tracked, "M", "Rose", 1)); assertFalse(store.addQuantity(tracked, "L", "Rose", 1));
    assertFalse(store.addQuantity(store.find("b"), "S", "Rose", 1)); assertFalse(store.addQuantity(untracked, "S", "Rose", 11));
    // An untracked piece is bounded only by 10, so after adding 10 one more is refused.
    assertTrue(store.addQuantity(untracked, "S", "Rose", 10)); assertFalse(store.add(untracked, "S", "Rose"));
  }

  @Test public void changeRemovesBelowOneAndCapsAtStockAndTen() throws JSONException {
    NativeStore store = new NativeStore(context());
    store.importCatalog(catalog(product("t", "little").put("stock", new JSONArray().put(stock("S", "Rose", 4))), product("u", "little")));
    store.addQuantity(store.find("t"), "S", "Rose", 3); store.addQuantity(store.find("u"), "S", "Rose", 9);
    NativeStore.Line tracked = store.bag.get(0), untracked = store.bag.get(1);
    // Unlike addQuantity, change() caps instead of refusing: 3 + 5 becomes 4, the stock.
    store.change(tracked, 5); assertEquals(4, tracked.quantity);
    // 9 + 1 + 1 stops at 10.
    store.change(untracked, 1); store.change(untracked, 1); assertEquals(10, untracked.quantity);
    // 4 − 4 = 0 removes the line.
    store.change(tracked, -4); assertEquals(List.of(untracked), store.bag);
    // 10 × USD 10 = 100.00, which is 10000 cents.
    assertEquals(10000, store.subtotal());
  }

  @Test public void importCatalogCleansBagAndSavedOrChangesNothing() throws JSONException {
    NativeStore store = new NativeStore(context());
    store.addQuantity(store.find("fleur"), "One size", "Plum", 5); store.addQuantity(store.find("fleur"), "One size", "Rose", 2);
    store.addQuantity(store.find("rosa"), "One size", "Ivory", 1); store.toggleSaved("fleur"); store.toggleSaved("mina");
    // Both a broken file and a catalogue with one bad id must leave products, bag and saved
    // untouched and store no catalogue.
    for (String bad : new String[] {"{", catalog(product("fleur", "little"), product("Bad", "little"))}) {
      try { store.importCatalog(bad); fail("imported " + bad); } catch (JSONException expected) { }
      assertEquals(8, store.products.size()); assertEquals(3, store.bag.size()); assertEquals(2, store.saved.size()); assertFalse(store.preferences.contains("catalog"));
    }
    store.importCatalog(catalog(product("fleur", "handbags").put("sizes", new JSONArray().put("One size")).put("styles", new JSONArray().put("Plum").put("Rose"))
        .put("stock", new JSONArray().put(stock("One size", "Plum", 2)).put(stock("One size", "Rose", 0)))));
    // Plum 5 is cut to its stock of 2, Rose at 0 stock goes, and rosa's line goes with its
    // product.
    assertEquals(1, store.bag.size()); assertEquals("Plum", store.bag.get(0).style); assertEquals(2, store.bag.get(0).quantity);
    assertEquals(java.util.Set.of("fleur"), store.saved);
    // A fresh store reads the imported catalogue back from preferences.
    assertEquals(1, new NativeStore(context()).products.size());
  }

  @Test public void placeOrderTotalsAndRefusesChangedStock() throws JSONException {
    NativeStore store = new NativeStore(context()); store.currency = "TRY";
    // An empty bag is refused.
    try { store.placeOrder(false, ""); fail("empty bag"); } catch (IllegalStateException expected) { }
    store.addQuantity(store.find("fleur"), "One size", "Rose", 2); store.addQuantity(store.find("rosa"), "One size", "Rose", 1);
    // Added directly, because addQuantity refuses bridal pieces.
    store.bag.add(new NativeStore.Line("celeste", "Made to measure", "Ivory", 1));
    // Stock keys join size and style with a NUL character. 1 is now below the 2 in the bag.
    store.find("fleur").stock.put("One size\0Rose", 1);
    try { store.placeOrder(true, "x"); fail("stock changed"); } catch (IllegalStateException expected) { }
    // A refused order changes neither the bag nor history.
    assertEquals(3, store.bag.size()); assertEquals(0, store.history("orders").length());
    store.find("fleur").stock.put("One size\0Rose", 2);
    JSONObject order = store.placeOrder(true, "For you");
    // In TRY fleur is 645000 cents and rosa 519000. The celeste line is one of the 3 order lines
    // but adds nothing to the subtotal. Wrapping is 20000 cents.
    assertEquals(2 * 645000 + 519000, order.getLong("subtotal")); assertEquals(20000, order.getLong("wrapping"));
    assertEquals(2 * 645000 + 519000 + 20000, order.getLong("total")); assertEquals(3, order.getJSONArray("lines").length());
    assertTrue(store.bag.isEmpty()); assertEquals("[]", store.preferences.getString("bag", null));
    store.currency = "EUR"; assertEquals(500, store.wrapping());
  }

  @Test public void saveRecordPrefixesReferencesAndKeepsTheNewestHundred() throws JSONException {
    NativeStore store = new NativeStore(context());
    // Order references are DEMO- plus 8 uppercase hex digits.
    assertTrue(store.saveRecord("orders", new JSONObject()).getString("reference").matches("DEMO-[0-9A-F]{8}"));
    for (int i = 0; i < 105; i++) store.saveRecord("appointments", new JSONObject().put("n", i));
    JSONArray history = store.history("appointments");
    // Newest first: after 105 saves, index 0 holds n = 104 and index 99 holds n = 5, so 0 to 4
    // were dropped.
    assertEquals(100, history.length()); assertEquals(104, history.getJSONObject(0).getInt("n")); assertEquals(5, history.getJSONObject(99).getInt("n"));
    assertTrue(history.getJSONObject(0).getString("reference").startsWith("BRIDAL-"));
  }

  @Test public void constructorCleansStoredBagSavedAndSettings() throws JSONException {
    JSONArray bag = new JSONArray().put(new JSONObject().put("id", "fleur").put("size", "One size").put("style", "Plum").put("quantity", 40))
        .put(new JSONObject().put("id", "fleur").put("size", "One size").put("style", "Ivory").put("quantity", 1))
        .put(new JSONObject().put("id", "rosa").put("size", "XL").put("style", "Rose").put("quantity", 1))
        .put(new JSONObject().put("id", "rosa").put("size", "One size").put("style", "Rose").put("quantity", 0))
        .put(new JSONObject().put("id", "aurora").put("size", "Made to measure").put("style", "Ivory").put("quantity", 1));
    // Writes the store's own preferences file directly, with a GBP currency and a broken
    // catalogue.
    context().getSharedPreferences("sellador-native", Context.MODE_PRIVATE).edit().putString("bag", bag.toString())
        .putStringSet("saved", java.util.Set.of("mina", "gone")).putString("currency", "GBP").putString("catalog", "{").commit();
    NativeStore store = new NativeStore(context());
    // The broken catalogue falls back to the 8 included products. Plum 40 is cut to 10. The Ivory
    // line, the XL size, the zero quantity and the bridal aurora are all dropped.
    assertEquals(8, store.products.size()); assertEquals(1, store.bag.size()); assertEquals(10, store.bag.get(0).quantity);
    // The unknown saved id is dropped, and the unsupported GBP becomes USD.
    assertEquals(java.util.Set.of("mina"), store.saved); assertEquals("USD", store.currency);
  }
}
