/*
 * Tests the support chat end to end under Robolectric: Bob signs up on the login screen, opens the
 * chat from home and sends text and images through the Host, while the stub server plays support
 * by adding replies. Assertions force a layout of the chat RecyclerView so rows are bound, and
 * read the adapter's chats list directly. Rows run newest first, so position 0 holds the latest
 * message. Teardown closes the host and clears a static login flag.
 */
package com.fennerix.app;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.activity.LoginActivity;
import com.fennerix.app.activity.OpenerActivity;
import com.fennerix.app.activity.ViewImageActivity;
import com.fennerix.app.adapter.ChatAdapter;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.list.ChatList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 support chat: list and refresh, send text and image, message options, image viewer, guest login. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
        AppFunctions.returnAfterLogin = false; // a static of the app: kept between tests of one class
    }

    private void signUp(String email) {
        host.signUp("Bob", email, "secret1");
    }

    /** Bob signs up on the login screen and opens the chat from home. */
    private void openChat() throws Exception {
        // Intro skipped, Bob signed up, the invitation dismissed and actionIcon tapped; the last
        // step asserts the chat is showing.
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        signUp("bob@example.com");
        host.tap("Later"); // the invitation shown to a new account
        host.tap("actionIcon");
        on(ActivityChat.class);
    }

    private String userId() {
        // The profile id saved at sign-up, which the stub server needs to address a support reply
        // to this user.
        return RuntimeEnvironment.getApplication().getSharedPreferences("status", Context.MODE_PRIVATE)
                .getString("profileId", "");
    }

    private void send(String text) {
        host.type("editTextMessage", text);
        host.tap("imageViewSend");
    }

    private void sendImage() throws Exception {
        // A small temp file with a .png name is picked through the attach button; the flow ends on
        // an "Image sent" notice, which is dismissed.
        File f = File.createTempFile("photo", ".png");
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        host.tap("imageViewAttach");
        host.pick(f);
        saw("Image sent");
        host.tap("OK");
    }

    private RecyclerView list() {
        RecyclerView rv = host.current().findViewById(R.id.recyclerView);
        // Without measure and layout no holders are bound and findViewHolderForAdapterPosition
        // returns null; the exact 540 by 1170 size is laid out on each call, so rows added since
        // the last call are bound too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1170, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 540, 1170);
        return rv;
    }

    private ChatList item(int position) {
        // Reads the adapter's chats field directly; positions follow the list order, 0 being
        // newest.
        return (ChatList) ((ChatAdapter) list().getAdapter()).chats.get(position);
    }

    /** Presses a view of row {@code position} (menu, bubble) as a person would. */
    private void press(int position, int id, boolean longPress) {
        // Throws if the row is not bound; settle lets the menu or screen change the press opens
        // finish first.
        View v = list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        if (longPress) v.performLongClick();
        else v.performClick();
        host.settle();
    }

    private void saw(String text) {
        // Matches across the joined texts, so part of one text is enough; on failure the message
        // lists every text found.
        assertTrue(host.texts() + " lacks " + text, String.join("\n", host.texts()).contains(text));
    }

    private void on(Class<?> screen) {
        // The failure message lists the visible texts, showing which screen came up instead.
        assertEquals(host.texts().toString(), screen, host.current().getClass());
    }

    private String s(int id) {
        return host.current().getString(id);
    }

    @Test
    public void sentTextAndImageAppearAndTheListRefreshesEveryFourSeconds() throws Exception {
        openChat();
        send("hello support");
        saw("Message sent");
        host.tap("OK");
        sendImage();
        // Text then image gives two rows: the image, sent last, sits at 0 with view type 2 and the
        // text at 1, and the input box is cleared.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(2, list().getAdapter().getItemViewType(0));
        assertEquals("hello support", item(1).getChatMessage());
        assertEquals("", ((TextView) host.find("editTextMessage")).getText().toString());

        host.server.supportReply(userId(), "How can we help?");
        // Four seconds of virtual time bring one refresh, which adds the reply as a third row on
        // top.
        host.advance(Duration.ofSeconds(4));
        host.settle();
        assertEquals(3, list().getAdapter().getItemCount());
        TextView row = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textMessage);
        assertEquals("How can we help?", row.getText().toString());
    }

    @Test
    public void messageOptionsCopyShareDownloadAndDelete() throws Exception {
        openChat();
        send("copy me");
        host.tap("OK");
        sendImage();

        // The text row's menu copies it; a long press on its bubble then offers a share chooser
        // wrapping the same text.
        press(1, R.id.textMenu, false);
        host.tap("copy");
        ClipboardManager clip = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());

        press(1, R.id.textBubble, true);
        host.tap("shareText");
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("copy me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The image's media URL points under uploads on the stub server; its menu hides copy, and
        // download enqueues one request for that URL.
        String media = item(0).getChatMedia();
        assertTrue(media.startsWith(host.server.baseUrl() + "uploads/"));
        press(0, R.id.textMenu, false);
        assertFalse(host.find("copy").isShown());
        host.tap("download");
        DownloadManager dm = (DownloadManager) host.current().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(media, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // Deleting the text leaves only the image row, still of type 2.
        press(1, R.id.textMenu, false);
        host.tap("delete");
        saw("Message deleted");
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(2, list().getAdapter().getItemViewType(0));
    }

    @Test
    public void tappingAnImageOpensTheFullScreenViewer() throws Exception {
        openChat();
        sendImage();
        String media = item(0).getChatMedia();
        // A plain tap on the image bubble opens the viewer with the media URL as extra "image",
        // and back returns to the chat.
        press(0, R.id.textBubble, false);
        on(ViewImageActivity.class);
        assertEquals(media, host.current().getIntent().getStringExtra("image"));
        host.back();
        on(ActivityChat.class);
    }

    @Test
    public void guestIsSentToLogInAndComesBackToTheChat() throws Exception {
        host = new Host();
        host.launch(OpenerActivity.class);
        host.tap("skipButton");
        host.tap("termsCheck");
        host.tap("inputText");
        // As a guest the chat opens, but sending leads to login; after sign-up the app comes back
        // to the chat, and the same text is then sent and becomes row 0.
        host.tap("actionIcon");
        send("hi there");
        on(LoginActivity.class);

        signUp("guest@example.com");
        on(ActivityChat.class);
        host.tap("OK"); // the notice that sent the guest to log in
        send("hi there");
        assertEquals("hi there", item(0).getChatMessage());
    }

    @Test
    public void blankMessageIsRefusedAndSupportsMessagesCannotBeDeleted() throws Exception {
        openChat();
        // Text made only of spaces counts as empty and is refused with the empty-message notice.
        send("   ");
        saw(s(R.string.empty_message));

        host.server.supportReply(userId(), "Welcome");
        host.advance(Duration.ofSeconds(4));
        host.settle();
        assertEquals(1, list().getAdapter().getItemCount());
        // A support message alone has view type 3, unlike the 2 of a sent image; its menu offers
        // copy but not delete.
        assertEquals(3, list().getAdapter().getItemViewType(0));
        press(0, R.id.textMenu, false);
        assertTrue(host.find("copy").isShown());
        assertFalse(host.find("delete").isShown());
    }

    @Test
    public void downloadingAnImageAlreadySavedOnlyWarns() throws Exception {
        openChat();
        sendImage();
        // An empty file named by the message id under FOLDER_PATH stands for a saved copy, so
        // download only warns and enqueues nothing.
        File saved = new File(AppConstant.FOLDER_PATH + item(0).getId() + ".jpg");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        press(0, R.id.textMenu, false);
        host.tap("download");
        saw(s(R.string.download_duplicate));
        DownloadManager dm = (DownloadManager) host.current().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }
}
