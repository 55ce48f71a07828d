/*
 * Unit checks of helpers in Utils and PictureUtil. They cover the phone number and password checks
 * and the date conversion to and from the backend's seconds. They also cover money formatting, the
 * two-decimal input filter, vertical step names and the thumbnail divisor.
 */
package com.renlelio.pub;

import android.widget.EditText;

import com.renlelio.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTest {

	@Test
	public void phoneNumbersAndPasswordsAreChecked() {
		assertTrue(Utils.isPhoneNumber("13912345678"));
		// Rejected in turn: ten digits, twelve digits, a first digit other than 1, a letter, and
		// an empty string.
		assertFalse(Utils.isPhoneNumber("1391234567"));
		assertFalse(Utils.isPhoneNumber("139123456789"));
		assertFalse(Utils.isPhoneNumber("23912345678"));
		assertFalse(Utils.isPhoneNumber("1391234567a"));
		assertFalse(Utils.isPhoneNumber(""));
		assertTrue(Utils.checkPassword("abc123", "abc123"));
		assertFalse(Utils.checkPassword("abc123", "abc124"));
	}

	@Test
	public void pickedDatesRoundTripThroughTheBackendsSeconds() {
		String seconds = Utils.getTime("2030-06-15");
		assertEquals("2030-06-15", Utils.getStrTime2(seconds));
		assertEquals("2030-06-15 00:00", Utils.getStrTimeFormat(seconds));
		// Dates a day apart differ by 86400, which shows the value counts seconds.
		assertEquals(86400, Long.parseLong(Utils.getTime("2030-06-16")) - Long.parseLong(seconds));
		// Text that is not a date gives an empty string.
		assertEquals("", Utils.getTime("明天"));
	}

	@Test
	public void moneyHasTwoDecimals() {
		assertEquals("88.50", Utils.moneyFormat("88.5"));
		assertEquals("120.00", Utils.moneyFormat("120"));
		EditText amount = new EditText(RuntimeEnvironment.getApplication());
		Utils.setPricePoint(amount);
		// Once setPricePoint is set, a third decimal is cut off, while a shorter fraction stays as
		// typed.
		amount.setText("12.345");
		assertEquals("12.34", amount.getText().toString());
		amount.setText("12.3");
		assertEquals("12.3", amount.getText().toString());
	}

	@Test
	public void stepNamesStandOneCharacterALine() {
		assertEquals("办\n理\n中", Utils.StringPortrait("办理中"));
		assertEquals("", Utils.StringPortrait(""));
	}

	@Test
	public void thumbnailsShrinkByADivisorOfAtLeastOne() {
		assertEquals(3, PictureUtil.reckonThumbnail(1000, 1000, 480, 800));
		assertEquals(2, PictureUtil.reckonThumbnail(960, 800, 480, 800));
		assertEquals(1, PictureUtil.reckonThumbnail(100, 100, 480, 800));
		// A zero size still gives 1, and a size within the target also gives 1.
		assertEquals(1, PictureUtil.reckonThumbnail(0, 0, 480, 800));
	}
}
