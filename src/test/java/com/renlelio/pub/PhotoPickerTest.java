/*
 * Tests the multi-photo picker used by the money publish screen. The grid's add cell opens a
 * dialog, whose Photo button opens an album of the device pictures that picture() adds. The album
 * can switch folders, and its finish button sends the user back. The publish screen is singleTask,
 * so backTo delivers the picker's intent to it through newIntent. The selection lives in
 * Bimp.tempSelectBitmap, which all these screens read and change. The second test checks the
 * four-picture limit and that a destroyed album unregisters its receiver.
 */
package com.renlelio.pub;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renlelio.AppTest;
import com.renlelio.DeviceMedia;
import com.renlelio.R;
import com.renlelio.home.MoneyActivity;
import com.renlelio.pub.multiPhoto.activity.AlbumActivity;
import com.renlelio.pub.multiPhoto.activity.GalleryActivity;
import com.renlelio.pub.multiPhoto.activity.ImageFileActivity;
import com.renlelio.pub.multiPhoto.utils.Bimp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PhotoPickerTest extends AppTest {

	/** The publish screen comes to the front again (it is singleTask) with the picker's intent. */
	static void backTo(ActivityController<MoneyActivity> money, Intent intent) {
		assertEquals(MoneyActivity.class.getName(), intent.getComponent().getClassName());
		// newIntent is delivered between pause and resume, as the system does for a singleTask
		// activity already running.
		money.pause().newIntent(intent).resume();
	}

	@Test
	public void picturesArePickedFromTheAlbumAndOneIsDeletedInTheGallery() throws Exception {
		// Three pictures in two folders, Camera and Download.
		picture("1", "Camera");
		picture("2", "Camera");
		picture("3", "Download");
		loggedInUser();
		ActivityController<MoneyActivity> controller = Robolectric.buildActivity(MoneyActivity.class).setup();
		MoneyActivity money = controller.get();
		GridView grid = (GridView) money.findViewById(R.id.money_pic_grid);
		// With nothing picked yet, cell 0 is the add cell.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		AlbumActivity album = next(money, AlbumActivity.class);
		GridView pictures = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(3, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(0, null, new FrameLayout(album)).findViewById(R.id.toggle_button).performClick();
		pictures.getAdapter().getView(2, null, new FrameLayout(album)).findViewById(R.id.toggle_button).performClick();
		// Pictures 0 and 2 are picked; 4 is the most that can be picked.
		assertEquals("完成(2/4)", text(album, R.id.ok_button));

		// the folders: two of them, and a tap shows that folder's pictures for the same caller
		click(album, R.id.title_right_btn);
		ImageFileActivity folders = next(album, ImageFileActivity.class);
		GridView folderGrid = (GridView) folders.findViewById(R.id.fileGridView);
		assertEquals(2, folderGrid.getAdapter().getCount());
		// The second folder holds one picture, which the new album shows.
		folderGrid.getAdapter().getView(1, null, new FrameLayout(folders)).performClick();
		AlbumActivity download = next(folders, AlbumActivity.class);
		assertEquals(1, ((GridView) download.findViewById(R.id.myGrid)).getAdapter().getCount());
		// The caller's type is passed on, so this album also returns to the money screen.
		assertEquals(Mconfig.MULTIPHOTO_MONEY, download.getIntent().getIntExtra("type", 0));
		// The count still reads 2/4, because the selection is shared between the albums.
		assertEquals("完成(2/4)", text(download, R.id.ok_button));

		click(album, R.id.ok_button);
		backTo(controller, nextIntent(album));
		// Three cells: the two picked pictures and the add cell.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(2, Bimp.tempSelectBitmap.size());

		// Cell 1 is the second picture, so the gallery opens at 2 of 2.
		grid.performItemClick(null, 1, 1);
		GalleryActivity gallery = next(money, GalleryActivity.class);
		assertEquals("2/2", text(gallery, R.id.header_title_text));
		click(gallery, R.id.gallery_del_btn);
		assertEquals("1/1", text(gallery, R.id.header_title_text));
		// Deleting sends a broadcast with this action; after it one picture is left, 1/1.
		assertEquals("data.broadcast.action", shadowOf(gallery.getApplication()).getBroadcastIntents().get(0).getAction());
		click(gallery, R.id.gallery_back_btn);
		backTo(controller, nextIntent(gallery));
		assertEquals(2, grid.getAdapter().getCount());
		// The picture left is the first device picture, the one picked first.
		assertEquals(DeviceMedia.PICTURES.get(0)[1], Bimp.tempSelectBitmap.get(0).imagePath);
	}

	@Test
	public void theAlbumStopsAtFourPicturesAndTheGridLosesItsAddCell() throws Exception {
		for (int i = 1; i <= 5; i++) {
			picture(String.valueOf(i), "Camera");
		}
		ActivityController<MoneyActivity> controller = Robolectric.buildActivity(MoneyActivity.class).setup();
		MoneyActivity money = controller.get();
		GridView grid = (GridView) money.findViewById(R.id.money_pic_grid);
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		ActivityController<AlbumActivity> albumScreen = Robolectric.buildActivity(AlbumActivity.class, nextIntent(money)).setup();
		AlbumActivity album = albumScreen.get();
		GridView pictures = (GridView) album.findViewById(R.id.myGrid);
		for (int i = 0; i < 5; i++) {
			pictures.getAdapter().getView(i, null, new FrameLayout(album)).findViewById(R.id.toggle_button).performClick();
		}
		// The fifth tap is refused with a toast, and the count stays at 4/4.
		assertEquals("超出可选图片张数", toast());
		assertEquals("完成(4/4)", text(album, R.id.ok_button));
		assertEquals(4, Bimp.tempSelectBitmap.size());
		click(album, R.id.ok_button);
		backTo(controller, nextIntent(album));
		// With four pictures the grid has four cells, because the add cell is dropped at the
		// limit.
		assertEquals(4, grid.getAdapter().getCount());
		// the finished album lets go of its receiver
		albumScreen.pause().stop().destroy();
		// No registered receiver's class name may start with AlbumActivity's, which also covers
		// its inner and anonymous classes.
		for (ShadowApplication.Wrapper receiver : shadowOf(album.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getBroadcastReceiver().getClass().getName().startsWith(AlbumActivity.class.getName()));
		}
	}
}
