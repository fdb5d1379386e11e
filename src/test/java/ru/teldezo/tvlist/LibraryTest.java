/*
 * Exercises the bundled library classes the way their callers use them. It covers a saved state
 * through a Parcel, ripple colours from a state list, shadow padding, attribute reading, a state
 * controller through a Bundle, and drawing a circular-reveal image view. Only the reset and the
 * context come from TestData; each test builds its own objects.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.circularreveal.CircularRevealWidget;

import circularreveal.CircularRevealImageView;
import resources.ResourceReader;
import ripple.RippleColorStateList;
import savedstate.ExtendableSavedState;
import shadow.ShadowDrawableWrapper;
import state.StateController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The library pieces used as their callers use them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class LibraryTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void extendableSavedStateThroughParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle a = new Bundle();
        a.putInt("x", 1);
        Bundle b = new Bundle();
        b.putString("y", "z");
        // Two named bundles go in, so the round trip has to keep both keys and their contents.
        state.states.put("a", a);
        state.states.put("b", b);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        // Recycled only after createFromParcel has read everything out.
        parcel.recycle();
        assertEquals(2, read.states.size());
        assertEquals(1, read.states.get("a").getInt("x"));
        assertEquals("z", read.states.get("b").getString("y"));
        // The empty super state comes back equal to EMPTY_STATE.
        assertEquals(AbsSavedState.EMPTY_STATE, read.getSuperState());
    }

    /** Selected takes the selected-pressed colour, the rest the pressed one; alphas doubled, capped at 255. */
    @Test
    public void rippleColors() {
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected, android.R.attr.state_pressed}, {android.R.attr.state_pressed}, {}},
                new int[]{0x400000FF, 0xC0FF0000, 0x10000000});
        ColorStateList ripple = RippleColorStateList.createColorStateList(colors);
        // The selected-pressed alpha 0x40 doubles to 0x80. The pressed alpha 0xC0 doubles to
        // 0x180, which is capped at 0xFF, and the focused state falls to that pressed colour.
        assertEquals(0x800000FF, ripple.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(0xFFFF0000, ripple.getColorForState(new int[]{android.R.attr.state_focused}, 0));
        // A null list gives a list whose default colour is 0.
        assertEquals(0, RippleColorStateList.createColorStateList(null).getDefaultColor());
    }

    @Test
    public void shadowPaddingFromEdgeSizes() {
        // The empty anonymous body is what lets the test create an instance.
        ShadowDrawableWrapper shadow = new ShadowDrawableWrapper() {};
        shadow.setCornerRadius(10);
        shadow.setShadowSize(4);
        Rect padding = new Rect();
        assertTrue(shadow.getPadding(padding));
        // With radius 10 and shadow size 4, the sides get 7 and the top and bottom 9.
        assertEquals(new Rect(7, 9, 7, 9), padding);
        assertEquals(4f, ShadowDrawableWrapper.toEdgeShadowSize(4, 10, false), 0);
        // Here the large edge size is 1.5 times the given size, 4 giving 6.
        assertEquals(6f, ShadowDrawableWrapper.toLargeEdgeShadowSize(4, 10, false), 0);
    }

    /** A resource reference is loaded by id; a literal value is read from the attribute itself. */
    @Test
    public void resourceReader() {
        Context ctx = TestData.context();
        int[] attrs = {android.R.attr.textColor, android.R.attr.background};
        // Both attributes are references, so the reader resolves them by resource id.
        TypedArray byId = ctx.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "@color/Red_Dark")
                .addAttribute(android.R.attr.background, "@drawable/bg1").build(), attrs);
        // Red_Dark resolves to 0xFFB71C1C.
        assertEquals(0xFFB71C1C, ResourceReader.readColorStateList(ctx, byId, 0).getDefaultColor());
        assertTrue(ResourceReader.readDrawable(ctx, byId, 1) instanceof BitmapDrawable);
        TypedArray literal = ctx.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "#FF00FF00").build(), attrs);
        // A literal colour is read straight from the attribute. No background attribute is given
        // here, so the drawable read yields null.
        assertEquals(0xFF00FF00, ResourceReader.readColorStateList(ctx, literal, 0).getDefaultColor());
        assertEquals(null, ResourceReader.readDrawable(ctx, literal, 1));
    }

    @Test
    public void stateControllerThroughBundle() {
        StateController controller = new StateController();
        controller.setState(3);
        StateController restored = new StateController();
        // saveState returns a Bundle that restoreState reads back, keeping state 3 and the active
        // flag.
        restored.restoreState(controller.saveState());
        assertEquals(3, restored.getState());
        assertTrue(restored.isActive());
        // An empty Bundle clears the active flag.
        restored.restoreState(new Bundle());
        assertFalse(restored.isActive());
    }

    /** The view's reveal calls reach its delegate, and drawing draws the view and its overlay. */
    @Test
    public void circularRevealImageView() {
        CircularRevealImageView view = new CircularRevealImageView(TestData.context());
        view.layout(0, 0, 100, 100);
        view.setCircularRevealScrimColor(0x11223344);
        assertEquals(0x11223344, view.getCircularRevealScrimColor());
        view.setRevealInfo(new CircularRevealWidget.RevealInfo(10, 20, 30));
        assertEquals(20f, view.getRevealInfo().centerY, 0);
        assertEquals(30f, view.getRevealInfo().radius, 0);
        // A one-element array lets the local class count draws, since captured locals must be
        // effectively final.
        final int[] drawn = {0};
        class Counting extends ColorDrawable {
            public void draw(Canvas canvas) { drawn[0]++; }
        }
        Drawable overlay = new Counting();
        view.setBackground(new Counting());
        view.setCircularRevealOverlayDrawable(overlay);
        assertEquals(overlay, view.getCircularRevealOverlayDrawable());
        view.buildCircularRevealCache();
        view.destroyCircularRevealCache();
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // A count of 2 means the background and the overlay were each drawn once.
        assertEquals(2, drawn[0]);
    }
}
