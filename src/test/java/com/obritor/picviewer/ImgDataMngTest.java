/*
 * Checks ImgDataMng's window of decoded pictures over four entries that share one small PNG file:
 * after the cursor moves, the entry two places back has no bitmap while the one just before the
 * cursor still has one, and at the last entry moveNext refuses and there is no next picture.
 */
package com.obritor.picviewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picture viewer's window of loaded pictures as the cursor moves. */
@RunWith(RobolectricTestRunner.class)
public class ImgDataMngTest {
	@Test
	public void onlyTheCurrentPictureAndItsNeighboursKeepBitmapsAndTheCursorStopsAtTheEnd() throws Exception {
		// A real 8x8 PNG in the cache directory gives the manager a file it can decode.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImgDataMng mng = new ImgDataMng();
		for (int i = 0; i < 4; i++) {
			ImgData img = new ImgData();
			img.setPath(png.getPath());
			mng.addImg(img);
		}
		// Starting at 0 first means entry 0 is loaded, so the null below shows that the jump to 2
		// released it.
		mng.setCurPos(0);
		mng.setCurPos(2);
		assertNull(mng.getImgs().get(0).bitmap);
		assertNotNull(mng.getImgs().get(1).bitmap);
		assertTrue(mng.moveNext());
		assertNull(mng.getImgs().get(1).bitmap);
		assertNotNull(mng.getImgs().get(2).bitmap);
		// The cursor is already on index 3, the last of four entries.
		assertFalse(mng.moveNext());
		assertNull(mng.getNextImg());
	}
}
