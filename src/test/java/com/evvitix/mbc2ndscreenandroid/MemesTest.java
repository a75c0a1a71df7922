/*
 * Drives the meme flow end to end under Robolectric. Each test signs in, opens a program's detail,
 * picks a picture source from the meme button's popup menu, fills in the creator and taps Next. It
 * then checks the dialog or toast the detail shows and, over plain HTTP, what the server now
 * stores. Before each test the nested DeviceMediaStore provider is installed under the media store
 * authority, so the camera path can resolve the output Uri the app passes and the library path can
 * hand back a scanned file. The field detail is set by openDetail and read by pick, next,
 * takePhoto and assertApproved, so openDetail has to run first.
 */
package com.evvitix.mbc2ndscreenandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.ui.activity.MemeCreatorActivity;
import com.evvitix.replacement.ReplacementServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Memes: template gallery, camera or library, creator (title, poster, bubble), upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemesTest {
	/**
	 * memesOf reads the stored memes from this host directly, alongside the app's own requests.
	 */
	private static final String HOST = "http://www.broadcaster.example";
	/**
	 * A new Device for each test; every settle, settleUntil and top call below goes through it.
	 */
	@Rule
	public final Device device = new Device();
	/**
	 * The activity on top after openDetail, normally the program detail. It receives the camera
	 * and library results, starts the upload service and shows the approval dialog, so it must be
	 * set before pick or next is called.
	 */
	private Activity detail;
	/**
	 * Kept so a test can seed the library photo before the detail opens.
	 */
	private DeviceMediaStore mediaStore;

	@Before
	public void installMediaStore() {
		// Created under MediaStore.AUTHORITY, so the media store calls and queries in these tests
		// land on DeviceMediaStore rather than on the platform's store.
		mediaStore = Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY).get();
	}

	@Test
	public void templateFromTheGalleryBecomesATitleMeme() throws Exception {
		openDetail("Desert Rose");
		pick(R.id.popup_meme_choose_from_gallery);
		AdapterView<?> templates = (AdapterView<?>) detail.findViewById(R.id.f_meme_templates_gridView);
		// The gallery adapter must already hold three templates when the grid is shown; clicking
		// position 0 then opens the creator with the first one.
		assertEquals(3, templates.getAdapter().getCount());
		templates.performItemClick(null, 0, 0);
		Activity creator = creator();
		write(creator, R.id.f_meme_creator_firstEditText, "When the sand");
		write(creator, R.id.f_meme_creator_secondEditText, "gets everywhere");
		// The second line has to appear in the second overlay text view, and that view has to be
		// visible, which shows that the title layout mirrors both edits.
		assertEquals("gets everywhere", text(creator, R.id.f_meme_creator_imageviewTextview2));
		assertEquals(View.VISIBLE, creator.findViewById(R.id.f_meme_creator_imageviewTextview2).getVisibility());
		next(creator);
		assertApproved();
	}

	@Test
	public void photoFromTheCameraBecomesAPoster() throws Exception {
		openDetail("Desert Rose");
		takePhoto(pick(R.id.popup_meme_take_photo));
		Activity creator = creator();
		// Poster mode shows the crop frame and routes the first line into the poster's text view
		// instead of the title overlay.
		creator.findViewById(R.id.f_meme_creator_posterBtn).performClick();
		write(creator, R.id.f_meme_creator_firstEditText, "Coming soon");
		assertEquals(View.VISIBLE, creator.findViewById(R.id.f_meme_creator_cropFrameLayout).getVisibility());
		assertEquals("Coming soon", text(creator, R.id.f_meme_creator_posterTextview1));
		next(creator);
		assertApproved();
	}

	@Test
	public void photoFromTheLibraryBecomesABubbleMeme() throws Exception {
		// Seeded before the detail opens. The provider is new for this test, so the scan puts the
		// file at index 0 and the returned Uri ends in 0.
		Uri holiday = mediaStore.libraryPhoto();
		openDetail("Desert Rose");
		IntentForResult library = pick(R.id.popup_meme_choose_from_library);
		assertEquals(Intent.ACTION_PICK, library.intent.getAction());
		// Answers the pick intent as a gallery app would, handing back the content Uri of the
		// seeded file; DeviceMediaStore.query can resolve that Uri to the path.
		shadowOf(detail).receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(holiday));
		Activity creator = creator();
		creator.findViewById(R.id.f_meme_creator_bubbleBtn).performClick();
		// The plus button adds a second bubble. The test expects that bubble to be the last child
		// of the picture container and to carry the second line, hence the child at
		// getChildCount() - 1.
		creator.findViewById(R.id.f_meme_creator_plusBtn).performClick();
		write(creator, R.id.f_meme_creator_firstEditText, "Me?");
		write(creator, R.id.f_meme_creator_secondEditText, "You!");
		ViewGroup picture = (ViewGroup) creator.findViewById(R.id.f_meme_creator_imageviewRL);
		View second = picture.getChildAt(picture.getChildCount() - 1);
		second.findViewById(R.id.meme_bubble_rotate_btn).performClick();
		second.findViewById(R.id.meme_bubble_flip_btn).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals("You!", text(second, R.id.meme_bubble_text));
		// One tap on rotate must turn the bubble image by exactly 90 degrees, and one tap on flip
		// must mirror it to scaleX -1; the zero deltas demand exact floats.
		assertEquals(90f, second.findViewById(R.id.meme_bubble_imageview).getRotation(), 0f);
		assertEquals(-1f, second.findViewById(R.id.meme_bubble_imageview).getScaleX(), 0f);
		next(creator);
		assertApproved();
	}

	@Test
	public void refusedUploadShowsTheFailureToast() throws Exception {
		openDetail("Desert Rose");
		takePhoto(pick(R.id.popup_meme_take_photo));
		Activity creator = creator();
		// Stopped only after the creator has its picture, so the picture load succeeds and only
		// the upload can fail.
		ReplacementServer.stop();
		next(creator);
		String message = detail.getString(R.string.msg_meme_upload_failed);
		// Waits up to 30000 ms for the upload-failed toast to become the latest one.
		device.settleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedTemplateDownloadSaysSo() throws Exception {
		openDetail("Desert Rose");
		// Stopped before the gallery item is chosen, so the template download itself fails and a
		// network-issue toast is expected instead of a grid.
		ReplacementServer.stop();
		pick(R.id.popup_meme_choose_from_gallery);
		String message = detail.getString(R.string.msg_network_issue);
		device.settleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	// ----- the user's steps -----

	/** From the app's start: signs in, opens the programs list and the program's detail. */
	private void openDetail(String title) {
		Activity main = SignedIn.start(device);
		ListView drawer = (ListView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Drawer position 3 opens the programs grid, the same position PopularProgramsTest calls
		// PROGRAMS.
		drawer.performItemClick(null, 3, 3);
		device.settle();
		AdapterView<?> programs = (AdapterView<?>) main.findViewById(R.id.programs_grid_view);
		// Only tiles laid out as children are searched, so the program has to be visible without
		// scrolling. If no title matches, nothing is clicked and detail becomes whatever activity
		// is on top.
		for (int i = 0; i < programs.getChildCount(); i++) {
			TextView programTitle = (TextView) programs.getChildAt(i).findViewById(R.id.program_title);
			if (programTitle != null && title.equals(programTitle.getText().toString()))
				programs.getChildAt(i).performClick();
		}
		device.settle();
		detail = device.top();
	}

	/**
	 * Taps the meme button and the item of its menu; returns what it asked another app (camera,
	 * gallery) for, if anything.
	 */
	private IntentForResult pick(int item) {
		detail.findViewById(R.id.f_program_detail_header_memeButton).performClick();
		// The popup's menu list is found by walking the content view of the latest popup window
		// down to its first ListView.
		ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Items are matched by menu id rather than position. An id that is not in the menu
			// clicks nothing, and the following steps then fail.
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item)
				menu.performItemClick(null, i, i);
		}
		// Read before settling, straight after the click. It is null when the chosen item started
		// no activity for result.
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		device.settle();
		return started;
	}

	/** The meme creator, once its picture is there. */
	private Activity creator() {
		device.settle();
		Activity creator = device.top();
		assertEquals(MemeCreatorActivity.class, creator.getClass());
		ImageView picture = (ImageView) creator.findViewById(R.id.f_meme_creator_imageview);
		// The picture may arrive after the creator is shown, so the test waits up to 20000 ms for
		// a drawable before any text is written.
		device.settleUntil(() -> picture.getDrawable() != null, 20000);
		assertNotNull(picture.getDrawable());
		return creator;
	}

	private static void write(Activity creator, int field, String text) {
		((EditText) creator.findViewById(field)).setText(text);
	}

	/**
	 * Taps Next. The upload starts once the creator has closed and the detail is back, as it would
	 * over a network slower than this machine's.
	 */
	private void next(Activity creator) {
		creator.findViewById(R.id.f_meme_creator_nextBtn).performClick();
		// Tapping Next only records the upload service start in the shadow application. The intent
		// is captured here and started again from detail once the creator has closed.
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		device.settle();
		// Started from detail after the settle, so the upload's outcome arrives while detail is on
		// top, which is where the dialog and the toast are looked for.
		detail.startService(upload);
		device.settle();
	}

	/** The detail shows the approval message and the server holds the user's meme of the program, a JPEG. */
	private void assertApproved() throws Exception {
		String approval = detail.getString(R.string.msg_meme_approval);
		// The latest dialog may be null or not yet the approval; message then returns null or
		// another text, and the wait keeps polling for up to 30000 ms.
		device.settleUntil(() -> approval.equals(message(ShadowDialog.getLatestDialog())), 30000);
		assertEquals(approval, message(ShadowDialog.getLatestDialog()));
		// Expects u-ann to be the user that SignedIn.start signs in, with exactly one meme of
		// theirs on the server after this test's upload.
		List<JsonObject> memes = memesOf("u-ann");
		assertEquals(1, memes.size());
		assertEquals("p-desert-rose", memes.get(0).get("programId").getAsString());
		// Fetching and decoding the stored image link proves the server kept a readable image, not
		// just a record; ImageIO.read returns null for data it cannot decode.
		try (InputStream image = new URL(memes.get(0).get("image_link").getAsString()).openStream()) {
			assertNotNull(ImageIO.read(image));
		}
	}

	private static String message(Dialog dialog) {
		// Returns null for anything but a showing AlertDialog, including a null dialog, because
		// instanceof is false for null.
		return dialog instanceof AlertDialog && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	private static List<JsonObject> memesOf(String uid) throws Exception {
		List<JsonObject> memes = new ArrayList<>();
		// Asks the stream endpoint for the user's MEME entries. Each result is then checked again
		// by userId, so entries of other users are never counted.
		try (InputStreamReader in = new InputStreamReader(new URL(HOST + "/middle_api/Stream.GetStream?UID=" + uid + "&entryType=MEME").openStream(), "UTF-8")) {
			JsonElement results = JsonParser.parseReader(in).getAsJsonObject().get("results");
			// A missing or non-array results field yields an empty list, which the size assertion
			// in assertApproved then reports.
			if (results != null && results.isJsonArray()) {
				for (JsonElement meme : results.getAsJsonArray()) {
					if (uid.equals(meme.getAsJsonObject().get("userId").getAsString()))
						memes.add(meme.getAsJsonObject());
				}
			}
		}
		return memes;
	}

	// ----- the device's camera and gallery -----

	/** The camera app: takes a photo into the file behind the Uri the app passed, and returns. */
	private void takePhoto(IntentForResult camera) throws Exception {
		// The app passes a content Uri as EXTRA_OUTPUT. Resolving it through
		// DeviceMediaStore.query gives the file path the photo has to be written to.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (Cursor file = detail.getContentResolver().query(output, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			// The provider's cursor has one row with one column, so moveToFirst followed by column
			// 0 gives the path.
			file.moveToFirst();
			photo(new File(file.getString(0)));
		}
		// A null data intent is what a camera returns once it has written to EXTRA_OUTPUT, so the
		// app has to find the photo by the Uri it passed.
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** A JPEG as a camera takes it. */
	private static File photo(File file) throws Exception {
		// Creates any missing parent directories first, because FileOutputStream does not create
		// them.
		file.getParentFile().mkdirs();
		// An 800x600 image in a single colour, compressed to JPEG at quality 90, gives a real JPEG
		// that both the upload and ImageIO can decode.
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * The device's media store: pictures are files, found by their content Uri; the library holds
	 * one, and a scan (of the file the camera is to write) adds one.
	 */
	public static class DeviceMediaStore extends ContentProvider {
		/**
		 * Paths in the order they were registered. A path's index is the last segment of its
		 * content Uri, so entries are only ever appended and never removed or reordered.
		 */
		private final List<String> mFiles = new ArrayList<>();

		Uri libraryPhoto() throws Exception {
			// Writes holiday.jpg into the app's external files directory and registers it through
			// call. The returned Uri is the content Uri of that file, ending in 0 on a new
			// provider.
			File photo = photo(new File(getContext().getExternalFilesDir(null), "holiday.jpg"));
			return call(MediaStore.AUTHORITY, "scan_file", photo.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
		}

		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			// Every call records arg whatever the method name is, so a duplicate path gets a
			// second index. The reply is EXTERNAL_CONTENT_URI plus the new index; for example, the
			// second call yields a Uri ending in /1.
			mFiles.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mFiles.size() - 1)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Ignores projection, selection and sort order, and always answers one DATA row for
			// the file at the Uri's last segment. A non-numeric segment throws
			// NumberFormatException, and an index never handed out throws
			// IndexOutOfBoundsException.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {mFiles.get(Integer.parseInt(uri.getLastPathSegment()))});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as image/jpeg.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	// ----- views -----

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// A depth-first search in child order, with the root view included. It returns the first
		// view of the type, or null when there is none.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
