/*
 * Tests KPSingleton's promo list, its store links and its installed-app check. Promos come from
 * the JSON string stored under KPConstants.PROMO_JSON in KPSettings. Each store link carries a
 * referrer parameter that names this package and a medium that depends on the link type.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zalsator.libcommon.models.PromoItemEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingletonTest {
    private final KPSingleton singleton = KPSingleton.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void promoListFromPromoJsonWithNoNullField() {
        KPSingleton promos = KPSingleton.getInstance();
        // With no stored promo JSON, the count is zero and there is no random promo.
        assertEquals(0, promos.hasPromo(app()));
        assertNull(promos.getRandomPromo());

        KPSettings.getInstance(app()).setStringValue(KPConstants.PROMO_JSON,
                "{\"promos\":[{\"promo_title\":\"Only\",\"promo_value\":\"com.example.only\",\"promo_rating\":null}]}");
        // Fields missing from a promo or set to null read as empty strings, so callers can use
        // them without null checks.
        assertEquals(1, promos.hasPromo(app()));
        PromoItemEntity promo = promos.getRandomPromo();
        assertEquals("Only", promo.promo_title);
        assertEquals("", promo.promo_desc);
        assertEquals("", promo.promo_rating);
    }

    @Test
    public void storeLinksCarryTheReferrerAndThePushType() {
        String[] links = {
                singleton.getSimplePushPromoUrl(app(), "com.example.a"),
                singleton.getAdvancedPushPromoUrl(app(), "com.example.a"),
                singleton.getLocalPushPromoUrl(app(), "com.example.a"),
                singleton.getCrossPromoUrl(app(), "com.example.a")};
        // Mediums matched to the links above: simple push 10, advanced push 11, local push 20,
        // cross promo 30.
        String[] mediums = {"10", "11", "20", "30"};
        for (int i = 0; i < links.length; i++) {
            Uri uri = Uri.parse(links[i]);
            assertEquals("com.example.a", uri.getQueryParameter("id"));
            // getQueryParameter decodes the referrer, so the link itself carries it encoded, for
            // example utm_medium%3D30.
            assertEquals("utm_source=" + app().getPackageName() + "&utm_medium=" + mediums[i], uri.getQueryParameter("referrer"));
        }
    }

    @Test
    public void installedAppsLeaveOutSystemPackages() {
        // A sibling installed by TestSupport counts as installed; a package flagged FLAG_SYSTEM
        // does not, and neither does an unknown package.
        TestSupport.sibling("com.example.installed");
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app().getPackageManager()).installPackage(system);

        KPSingleton installed = KPSingleton.getInstance();
        assertTrue(installed.isAlreadyInstalled(app(), "com.example.installed"));
        assertFalse(installed.isAlreadyInstalled(app(), "com.example.system"));
        assertFalse(installed.isAlreadyInstalled(app(), "com.example.missing"));
    }
}
