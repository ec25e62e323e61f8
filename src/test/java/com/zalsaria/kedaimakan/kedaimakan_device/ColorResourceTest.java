/*
 * Checks EscPosWriter.parseColorResource against framework color resources. A selector gives a
 * stateful result with no shader and the same default color as Resources.getColorStateList. A
 * layout resource, whose root tag is not a color tag, is refused with an XmlPullParserException
 * that names that tag.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import app.alerts.EscPosWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ColorResourceTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void aSelectorColorGivesItsStateList() throws Exception {
        // primary_text_dark is a selector resource, so the parser has to build a state list
        // instead of a gradient.
        EscPosWriter color = EscPosWriter.parseColorResource(resources, android.R.color.primary_text_dark, null);
        assertNull(color.colorShader);
        assertTrue(color.isStateful());
        assertEquals(resources.getColorStateList(android.R.color.primary_text_dark, null).getDefaultColor(), color.defaultColor);
    }

    @Test
    public void otherRootTagsAreRefused() throws Exception {
        try {
            EscPosWriter.parseColorResource(resources, android.R.layout.simple_list_item_1, null);
            fail();
        } catch (XmlPullParserException expected) {
            // The message must name the root tag it found, here the layout's TextView.
            assertTrue(expected.getMessage().contains("unsupported complex color tag TextView"));
        }
    }
}
