/*
 * Tests ShopMath's pure helpers without an Android runner: converting amounts to cents, clamping
 * quantities, checked line totals and the Istanbul appointment window.
 */
package com.sellador.atelier;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class ShopMathTest {
  @Test public void centsRoundHalfUpAndRefuseBadAmounts() {
    assertEquals(1235, ShopMath.cents(12.345));
    assertEquals(1234, ShopMath.cents(12.3449));
    // The double 1.005 sits just below 1.005, so getting 101 needs half-up rounding of the decimal
    // value, not a plain multiply by 100.
    assertEquals(101, ShopMath.cents(1.005));
    // 10,000,000 is the largest amount accepted; 10,000,000.01 is refused below.
    assertEquals(1_000_000_000L, ShopMath.cents(10_000_000));
    for (double bad : new double[] {Double.NaN, Double.POSITIVE_INFINITY, -0.01, 10_000_000.01}) {
      try { ShopMath.cents(bad); fail("accepted " + bad); } catch (IllegalArgumentException expected) { }
    }
  }

  @Test public void quantityIsClampedToOneToTen() {
    assertEquals(1, ShopMath.quantity(0)); assertEquals(1, ShopMath.quantity(-5));
    assertEquals(7, ShopMath.quantity(7)); assertEquals(10, ShopMath.quantity(15));
  }

  @Test public void lineTotalRefusesBadLinesAndOverflow() {
    assertEquals(3000, ShopMath.lineTotal(1000, 3));
    for (long[] bad : new long[][] {{-1, 1}, {100, 0}, {100, 11}}) {
      try { ShopMath.lineTotal(bad[0], (int) bad[1]); fail("accepted " + bad[0] + " x " + bad[1]); } catch (IllegalArgumentException expected) { }
    }
    // (MAX/2) × 3 overflows a long and must throw instead of wrapping.
    try { ShopMath.lineTotal(Long.MAX_VALUE / 2, 3); fail("overflow"); } catch (ArithmeticException expected) { }
  }

  @Test public void appointmentDaysRunFromTodayToDay180InIstanbul() {
    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Istanbul"));
    // Fixed at 13:00 Istanbul so the test does not depend on the hour it runs.
    now.set(Calendar.HOUR_OF_DAY, 13);
    long noon = now.getTimeInMillis();
    Calendar day = (Calendar) now.clone();
    day.set(Calendar.HOUR_OF_DAY, 0); day.set(Calendar.MINUTE, 0); day.set(Calendar.SECOND, 0); day.set(Calendar.MILLISECOND, 0);
    long startOfToday = day.getTimeInMillis();
    assertTrue(ShopMath.validAppointment(startOfToday, noon));
    assertFalse(ShopMath.validAppointment(startOfToday - 1, noon));
    day.add(Calendar.DAY_OF_YEAR, 181);
    // Today plus 181 days, minus 1 ms, is the last instant of day 180 and is still valid.
    assertTrue(ShopMath.validAppointment(day.getTimeInMillis() - 1, noon));
    assertFalse(ShopMath.validAppointment(day.getTimeInMillis(), noon));
  }
}
