/*
 * Checks LanguageUtil's language tags: one built from the device locale, one built from a Locale
 * object, and the language subtag taken out of a tag.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Language tags the keyboard picks its input bundles by. */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {

  @Test
  @Config(qualifiers = "hi-rIN")
  public void systemLanguageTagComesFromTheDeviceLocale() {
    // The hi-rIN qualifier sets the device locale for this test only.
    assertEquals("hi-IN", LanguageUtil.getSystemLanguageTag(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void languageTagRules() {
    // A Locale with an empty language yields "und" in its tag.
    assertEquals("und-US", LanguageUtil.getLanguageTagFromLocale(new Locale("", "US")));
    // With a region present, the language part comes back lower-cased; a tag with no region comes
    // back unchanged, still upper-case.
    assertEquals("en", LanguageUtil.getLanguageFromLanguageTag("EN-in"));
    assertEquals("EN", LanguageUtil.getLanguageFromLanguageTag("EN"));
  }
}
