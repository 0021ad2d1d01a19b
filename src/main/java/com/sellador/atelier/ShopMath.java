/*
 * Static pricing and booking rules: amounts become whole cents, quantities are clamped to 1–10,
 * line totals multiply with an overflow check, and appointments are checked by calendar day in
 * Istanbul time.
 */
package com.sellador.atelier;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.TimeZone;

/** Price, quantity and appointment-date rules. */
public final class ShopMath {
  private ShopMath() {}
  /** Converts an amount to whole cents, rounding half up. */
  public static long cents(double amount) {
    // Rejects NaN, infinities, negatives and amounts above 10,000,000.
    if (!Double.isFinite(amount) || amount < 0 || amount > 10_000_000.0) {
      throw new IllegalArgumentException("Invalid price");
    }
    // For example, 12.345 becomes 1234.5, which rounds to 1235.
    return BigDecimal.valueOf(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP)
        .longValueExact();
  }

  /**
   * 0 becomes 1 and 15 becomes 10.
   */
  public static int quantity(int requested) { return Math.max(1, Math.min(10, requested)); }

  public static long lineTotal(long unitCents, int quantity) {
    if (unitCents < 0 || quantity < 1 || quantity > 10) throw new IllegalArgumentException("Invalid line");
    // Throws ArithmeticException on long overflow.
    return Math.multiplyExact(unitCents, quantity);
  }

  /** Appointments are available from the Istanbul-local current day through 180 days. */
  public static boolean validAppointment(long selected, long nowUtc) {
    Calendar choice = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul"));
    choice.setTimeInMillis(selected);
    Calendar store = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul"));
    store.setTimeInMillis(nowUtc);
    // Both times are truncated to Istanbul midnight, so only the day counts.
    for (Calendar day : new Calendar[] {choice, store}) {
      day.set(Calendar.HOUR_OF_DAY, 0);
      day.set(Calendar.MINUTE, 0);
      day.set(Calendar.SECOND, 0);
      day.set(Calendar.MILLISECOND, 0);
    }
    Calendar latest = (Calendar) store.clone();
    latest.add(Calendar.DAY_OF_YEAR, 180);
    // Both ends are inclusive: today and day 180 are valid.
    return !choice.before(store) && !choice.after(latest);
  }
}
