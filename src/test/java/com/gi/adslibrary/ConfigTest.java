package com.gi.adslibrary;

import static org.junit.Assert.assertEquals;

import com.gi.adslibrary.parser.AdsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void customConfigPicksItsPublisher() {
        AdsLibBinding.loadAdsConfigCustom("{\"ads\":{\"publicityDefault\":[{\"id\":3,\"weight\":100}],"
                + "\"publicityPublishers\":[{\"id\":3,\"name\":\"admob\",\"publisherID\":\"unit-3\"}]}}");
        assertEquals("unit-3", AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(false).getPublisherID());
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals(R.string.adsversion, c.getResources().getIdentifier("adsversion", "string", c.getPackageName()));
    }
}
