/*
 * Feeds the SDK's Morpheus parser four JSON:API documents that the beacon and recipe models can't
 * take. Each must end in a JSONException whose message contains the given reason. A list returned
 * instead of an exception fails the test, so a parser that quietly maps or skips a bad document is
 * caught.
 */
package it.near.sdk.MorpheusNear;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.near.sdk.Beacons.BeaconForest.Beacon;
import it.near.sdk.GlobalState;
import it.near.sdk.Recipes.Models.Recipe;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SDK's JSON:API mapping refuses, with a JSONException its callers report, a document that
 * doesn't fit the expected models.
 */
@RunWith(RobolectricTestRunner.class)
public class MorpheusTest {

    @Test
    public void documentsNotFittingTheModelsAreRefused() {
        Morpheus morpheus = GlobalState.getInstance(RuntimeEnvironment.getApplication()).getMorpheus();
        String beacon = "{\"type\":\"beacons\",\"id\":\"b1\",\"attributes\":{\"uuid\":\"u\",\"major\":1,\"minor\":2}}";
        // The data holds a beacons resource while Recipe is the class asked for.
        assertRefused(morpheus, "{\"data\":[" + beacon + "]}", Recipe.class, "Unexpected type: beacons");
        assertRefused(morpheus, "{\"data\":[" + beacon + "],\"included\":[{\"type\":\"videos\",\"id\":\"v1\"}]}",
                Beacon.class, "Unknown type: videos");
        // The same beacon with major as the string "first" instead of the number 1, so the message
        // must name the attribute.
        assertRefused(morpheus, "{\"data\":[" + beacon.replace("\"major\":1", "\"major\":\"first\"") + "]}",
                Beacon.class, "major");
        // An errors-only document with no data member at all.
        assertRefused(morpheus, "{\"errors\":[{\"status\":\"404\"}]}", Beacon.class, "data");
    }

    /**
     * Matches the reason as a substring, so the exact wording around it may differ.
     */
    private static void assertRefused(Morpheus morpheus, String document, Class<? extends Resource> expected, String reason) {
        try {
            morpheus.parseList(document, expected);
            fail("Mapped: " + document);
        } catch (JSONException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }
}
