package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.garrovo.utils.renamerpro.browser.StorageFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import documents.LocalDocumentsProvider;

/** Imported folder trees, picked documents and files shared to the app. */
public class StorageTest extends AppTestBase {
    private static final String AUTHORITY = "test.documents";
    private File served;

    @Before
    public void registerProvider() {
        served = new File(RuntimeEnvironment.getApplication().getFilesDir(), "served");
        served.mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        ContentProviderController.of(new LocalDocumentsProvider(served)).create(info);
    }

    private static Uri document(String name) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, LocalDocumentsProvider.ROOT_ID + "/" + name);
    }

    /** The system picker answers the request the app made last. */
    private void pickerReturns(String action, Intent result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    private void renameSelectionTo(String text) {
        Dialog add = addFormatUnit(0);
        type(add, R.id.textText, text);
        click(add, R.id.selectButton);
        click(addFormatUnit(3), R.id.selectButton);
        row(formatList(), "Original Name").performClick();
        idle();
        click(dialog(), R.id.deleteButton);
        activity.findViewById(R.id.outputTab).performClick();
        idle();
        output().getView().findViewById(R.id.executeButton).performClick();
        idle();
    }

    @Test
    public void pickedTreeIsARootWhoseFilesRename() throws Exception {
        File inside = makeFile(served, "song.mp3", 10);
        start();
        tapRow("Add Storage");
        pickerReturns(Intent.ACTION_OPEN_DOCUMENT_TREE,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, LocalDocumentsProvider.ROOT_ID)));
        waitUntil(() -> row(fileList(), "served") != null);
        tapRow("served");
        tapRow("song.mp3");
        assertEquals(StorageFile.FILE_TYPE_DOCUMENT, input().getInputFiles().get(0).getType());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(input().getInputFiles().get(0));

        renameSelectionTo("track");
        waitUntil(() -> new File(served, "track1.mp3").exists() && !MainActivity.LOCK.get());
        assertFalse(inside.exists());
    }

    @Test
    public void removedTreeStaysRemovedAfterARestart() throws Exception {
        start();
        tapRow("Add Storage");
        pickerReturns(Intent.ACTION_OPEN_DOCUMENT_TREE,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, LocalDocumentsProvider.ROOT_ID)));
        rowAction("served", "Remove");
        assertNull(row(fileList(), "served"));
        controller.pause().stop().destroy();
        start();
        waitUntil(() -> row(fileList(), "Add Storage") != null);
        assertNull(row(fileList(), "served"));
    }

    @Test
    public void importedDocumentsAreSelectedAndRename() throws Exception {
        File a = makeFile(served, "a.txt", 10);
        File b = makeFile(served, "b.txt", 10);
        start();
        tapRow("Select Files");
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("files", document("a.txt"));
        clip.addItem(new ClipData.Item(document("b.txt")));
        result.setClipData(clip);
        pickerReturns(Intent.ACTION_OPEN_DOCUMENT, result);
        waitUntil(() -> input().getInputFiles().size() == 2);
        assertTrue(input().getInputFiles().get(0).isShared());

        renameSelectionTo("note");
        waitUntil(() -> new File(served, "note2.txt").exists() && !MainActivity.LOCK.get());
        assertTrue(new File(served, "note1.txt").exists());
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void filesSharedToTheAppArriveSelected() throws Exception {
        makeFile(served, "x.jpg", 10);
        makeFile(served, "y.jpg", 10);
        grantStorageAccess();
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(document("x.jpg"), document("y.jpg"))));
        controller = Robolectric.buildActivity(MainActivity.class, share).setup();
        activity = controller.get();
        waitUntil(() -> input().getInputFiles() != null && input().getInputFiles().size() == 2);
        assertEquals(Arrays.asList("x.jpg", "y.jpg"), selectedNames());
    }

    @Test
    public void sdCardRootAsksForAccessThenRenamesThroughIt() throws Exception {
        // Beside the emulated storage, Robolectric's app data folder is listed as an SD card.
        File card = RuntimeEnvironment.getApplication().getDataDir();
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.sdcard";
        ContentProviderController.of(new LocalDocumentsProvider(card)).create(info);
        File camera = new File(card, "Camera");
        camera.mkdirs();
        File picture = makeFile(camera, "pic.txt", 10);
        start();
        tapRow(card.getName());
        pickerReturns(Intent.ACTION_OPEN_DOCUMENT_TREE,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.sdcard", LocalDocumentsProvider.ROOT_ID)));
        tapRow(card.getName());
        tapRow("Camera");
        tapRow("pic.txt");

        renameSelectionTo("shot");
        waitUntil(() -> new File(camera, "shot1.txt").exists() && !MainActivity.LOCK.get());
        assertFalse(picture.exists());
    }
}
