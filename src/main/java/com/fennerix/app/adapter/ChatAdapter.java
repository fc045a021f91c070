/*
 * Binds a list of chat messages to four row kinds, chosen by whether a message's uid matches the
 * signed-in profile id and whether its chat type is text or image. getItemViewType computes a code
 * from 1 to 4, onCreateViewHolder turns that code into one of the nested holders, and
 * onBindViewHolder fills the holder and wires the menu button and the bubble to showOptionsDialog.
 * For image rows the click handlers first store the item's id and media link in the shared
 * fileName and url fields, which the dialog's download and share actions read later. Downloading
 * hands that link to the system DownloadManager while a loading dialog is shown.
 */
package com.fennerix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennerix.app.R;
import com.fennerix.app.activity.ActivityChat;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.include.AppFunctions;
import com.fennerix.app.interfaces.OnClick;
import com.fennerix.app.list.ChatList;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for view type 3, which is also the fallback for unknown types; its views are looked
     * up once here so each rebind only sets values.
     */
    public static class ReceivedTextViewHolder extends RecyclerView.ViewHolder {

        public final View bubble;

        public final ImageView menuButton;

        public final CircleImageView avatar;

        public final TextView time, sender;

        public final TextView message;

        public ReceivedTextViewHolder(View view) {
            super(view);
            this.bubble = view.findViewById(R.id.textBubble);
            this.menuButton = view.findViewById(R.id.textMenu);
            this.avatar = view.findViewById(R.id.textAvatar);
            this.time = view.findViewById(R.id.textTime);
            this.sender = view.findViewById(R.id.textSender);

            this.message = view.findViewById(R.id.textMessage);
        }

    }

    /**
     * Holder for view type 1, the signed-in user's own text messages; it reads the same view ids
     * as the received holder, so both row layouts must define them.
     */
    public static class SendTextViewHolder extends RecyclerView.ViewHolder {

        public final View bubble;

        public final ImageView menuButton;

        public final CircleImageView avatar;

        public final TextView time, sender;

        public final TextView message;

        public SendTextViewHolder(View view) {
            super(view);
            this.bubble = view.findViewById(R.id.textBubble);
            this.menuButton = view.findViewById(R.id.textMenu);
            this.avatar = view.findViewById(R.id.textAvatar);
            this.time = view.findViewById(R.id.textTime);
            this.sender = view.findViewById(R.id.textSender);

            this.message = view.findViewById(R.id.textMessage);
        }

    }

    /**
     * Holder for view type 2, the signed-in user's own images; the textMessage id is bound as an
     * ImageView here, so the image layouts must put an image view under that id.
     */
    public static class SendImageViewHolder extends RecyclerView.ViewHolder {

        public final View bubble;

        public final ImageView menuButton;

        public final CircleImageView avatar;

        public final TextView time, sender;

        public final ImageView image;

        public SendImageViewHolder(View view) {
            super(view);
            this.bubble = view.findViewById(R.id.textBubble);
            this.menuButton = view.findViewById(R.id.textMenu);
            this.avatar = view.findViewById(R.id.textAvatar);
            this.time = view.findViewById(R.id.textTime);
            this.sender = view.findViewById(R.id.textSender);

            this.image = view.findViewById(R.id.textMessage);
        }

    }

    /**
     * Holder for view type 4, images sent by other users, using the same ids as
     * SendImageViewHolder.
     */
    public static class ReceivedImageViewHolder extends RecyclerView.ViewHolder {

        public final View bubble;

        public final ImageView menuButton;

        public final CircleImageView avatar;

        public final TextView time, sender;

        public final ImageView image;

        public ReceivedImageViewHolder(View view) {
            super(view);
            this.bubble = view.findViewById(R.id.textBubble);
            this.menuButton = view.findViewById(R.id.textMenu);
            this.avatar = view.findViewById(R.id.textAvatar);
            this.time = view.findViewById(R.id.textTime);
            this.sender = view.findViewById(R.id.textSender);

            this.image = view.findViewById(R.id.textMessage);
        }

    }

    /**
     * Not static because it reads the adapter's activity, functions and fileName; the lint
     * suppression silences the warning about an AsyncTask holding that outer reference.
     */
    @SuppressLint("StaticFieldLeak")
    public class Downloading extends AsyncTask<String, Integer, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loading dialog is up while the
            // file check and enqueue happen.
            functions.showLoadingDialog(activity);
        }

        @Override
        public final String doInBackground(String... urls) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The folder is created when absent so the duplicate check below looks inside an
            // existing directory.
            File folder = new File(AppConstant.FOLDER_PATH);

            if (!folder.exists()) {
                folder.mkdirs();
            }

            // fileName is the adapter field set by the image row's click handler, so the file is
            // named after the chat id; the path is built by plain concatenation and relies on
            // FOLDER_PATH ending with a separator.
            File f = new File(AppConstant.FOLDER_PATH + fileName + ".jpg");

            // An existing file with that name means the image was fetched before, so only the
            // duplicate alert is shown and nothing is queued.
            if (f.exists()) {
                functions.showOnUiThread(activity.getResources().getString(R.string.download_duplicate));
            } else {
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // urls[0] is the url field passed in by the dialog's download action; only the
                // first argument is used.
                Uri downloadUri = Uri.parse(urls[0]);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                //Restrict the types of networks over which this download may proceed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                //Set whether this download may proceed over a roaming connection.
                request.setAllowedOverRoaming(true);
                //Set the title of this download, to be displayed in notifications (if enabled).
                request.setTitle(activity.getString(R.string.downloading, fileName));

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file lands in the public Downloads directory under FenneRix; for a chat id of
                // 42 it becomes FenneRix/42.jpg, with a notification shown on completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/FenneRix/" + fileName + ".jpg");

                // enqueue returns as soon as the request is queued and the transfer continues in
                // the system service, so the loading dialog closes before the image has arrived.
                downloadManager.enqueue(request);
            }

            // The path is the same whether or not a download was queued; onPostExecute does not
            // read it.
            return (folder.getAbsolutePath() + File.separator + fileName + ".jpg");

        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread once doInBackground returns, after either the duplicate
            // alert or the enqueue.
            functions.dismissDialog();
        }

    }

    public final ActivityChat activity;
    /**
     * Raw list of ChatList items; every access casts, so any other element type fails with
     * ClassCastException when bound.
     */
    public final ArrayList chats;
    public final AppFunctions functions;

    /**
     * url and fileName are shared between the image rows' click handlers and the dialog actions: a
     * row stores its media link and chat id here right before opening the dialog, and Downloading
     * and the share action read whatever was stored last.
     */
    public String title, url, fileName;

    /**
     * The click listener is only handed to AppFunctions; the list is kept by reference, so the
     * caller's later changes to it show up here.
     */
    public ChatAdapter(final ActivityChat activity, ArrayList items, OnClick clickListener) {
        this.activity = activity;
        this.chats = items;
        this.functions = new AppFunctions(activity, clickListener);
    }

    @Override
    public final int getItemCount() {
        return chats.size();
    }

    /**
     * Codes are 1 own text, 2 own image, 3 other text, 4 other image. Example: profile id "u7" and
     * an item with uid "u7" and chat type "IMAGE" give 2, since the type check ignores case; the
     * same item with an empty profile id gives 4.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position >= 0 && position < chats.size()) {
            final String uid = functions.getProfileId();
            final ChatList item = (ChatList) chats.get(position);

            if (item != null) {
                // A null or empty profile id never counts as the current user, so every row is
                // then treated as someone else's.
                final boolean isCurrentUser = uid != null && !uid.isEmpty() && uid.equals(item.getUid());
                final String chatType = item.getChatType();

                if ("text".equalsIgnoreCase(chatType)) {
                    return isCurrentUser ? 1 : 3;
                } else if ("image".equalsIgnoreCase(chatType)) {
                    return isCurrentUser ? 2 : 4;
                }
            }
        }

        // Out-of-range positions, null items and chat types other than text or image all fall back
        // to 3.
        return 3;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list and null items are skipped, leaving the reused holder showing
        // whatever it held before.
        if (position >= 0 && position < chats.size()) {
            final ChatList chat = (ChatList) chats.get(position);

            if (chat != null) {
                // The holder's class, fixed by onCreateViewHolder from the view type, decides
                // which fields are filled; listeners are set again on every bind because holders
                // are reused for other positions.
                if (holder instanceof SendTextViewHolder) {
                    SendTextViewHolder h = (SendTextViewHolder) holder;

                    Glide.with(activity).load(chat.getUserImage()).l(R.drawable.placeholder).into(h.avatar);
                    h.sender.setText(chat.getName());
                    h.time.setText(chat.getChatDate());
                    h.message.setText(chat.getChatMessage());

                    // The menu button and a long press on the bubble open the same dialog;
                    // returning true from the long-press listener consumes the event so no
                    // ordinary click follows.
                    h.menuButton.setOnClickListener(v -> showOptionsDialog(chat.getChatMessage(), chat.getId(), "self", "text"));
                    h.bubble.setOnLongClickListener(v -> {
                        showOptionsDialog(chat.getChatMessage(), chat.getId(), "self", "text");
                        return true;
                    });

                } else if (holder instanceof ReceivedTextViewHolder) {
                    ReceivedTextViewHolder h = (ReceivedTextViewHolder) holder;

                    h.message.setText(chat.getChatMessage());

                    // Passing "other" makes the dialog hide the delete option for this message.
                    h.menuButton.setOnClickListener(v -> showOptionsDialog(chat.getChatMessage(), chat.getId(), "other", "text"));
                    h.bubble.setOnLongClickListener(v -> {
                        showOptionsDialog(chat.getChatMessage(), chat.getId(), "other", "text");
                        return true;
                    });

                    Glide.with(activity).load(chat.getUserImage()).l(R.drawable.placeholder).into(h.avatar);
                    h.sender.setText(chat.getName());
                    h.time.setText(chat.getChatDate());

                } else if (holder instanceof SendImageViewHolder) {
                    SendImageViewHolder h = (SendImageViewHolder) holder;
                    final View bubble = h.bubble;

                    Glide.with(activity).load(chat.getChatMedia()).l(R.drawable.error).into(h.image);

                    // Both the menu button and the long press store this row's chat id and media
                    // link in fileName and url before the dialog opens, because the download and
                    // share actions read those fields rather than their parameters.
                    h.menuButton.setOnClickListener(v -> {
                        fileName = chat.getId();
                        url = chat.getChatMedia();
                        showOptionsDialog(chat.getChatMedia(), chat.getId(), "self", "image");
                    });
                    // A plain tap opens the image full screen through ListItemClickListener, which
                    // looks the item up at click time using the position captured at bind time.
                    bubble.setOnClickListener(new ListItemClickListener(this, position, 0));
                    bubble.setOnLongClickListener(v -> {
                        fileName = chat.getId();
                        url = chat.getChatMedia();
                        showOptionsDialog(chat.getChatMedia(), chat.getId(), "self", "image");
                        return true;
                    });

                    Glide.with(activity.getApplicationContext()).load(chat.getUserImage()).l(R.drawable.placeholder).into(h.avatar);
                    h.sender.setText(chat.getName());
                    h.time.setText(chat.getChatDate());

                } else if (holder instanceof ReceivedImageViewHolder) {
                    ReceivedImageViewHolder h = (ReceivedImageViewHolder) holder;
                    final View bubble = h.bubble;

                    Glide.with(activity).load(chat.getChatMedia()).l(R.drawable.error).into(h.image);

                    // Same flow as the own-image row, but marked "other" so the dialog leaves out
                    // delete.
                    h.menuButton.setOnClickListener(v -> {
                        fileName = chat.getId();
                        url = chat.getChatMedia();
                        showOptionsDialog(chat.getChatMedia(), chat.getId(), "other", "image");
                    });
                    bubble.setOnClickListener(new ListItemClickListener(this, position, 1));
                    bubble.setOnLongClickListener(v -> {
                        fileName = chat.getId();
                        url = chat.getChatMedia();
                        showOptionsDialog(chat.getChatMedia(), chat.getId(), "other", "image");
                        return true;
                    });

                    Glide.with(activity.getApplicationContext()).load(chat.getUserImage()).l(R.drawable.placeholder).into(h.avatar);
                    h.sender.setText(chat.getName());
                    h.time.setText(chat.getChatDate());
                }
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the codes from getItemViewType to holders: 1 SendTextViewHolder, 2
        // SendImageViewHolder, 4 ReceivedImageViewHolder, and 3 or any other value
        // ReceivedTextViewHolder.
        if (viewType == 1) {
            return new SendTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_receive_text, parent, false));
        } else if (viewType == 2) {
            return new SendImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_receive_image, parent, false));
        } else if (viewType == 4) {
            return new ReceivedImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_send_image, parent, false));
        } else {
            return new ReceivedTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_send_text, parent, false));
        }
    }

    /**
     * Builds a new options dialog on every call. A sender other than "self" hides delete; type
     * "image" shows download and share and hides copy and the text share; any other type hides
     * download and share. Example: another user's image leaves download and share, while an own
     * text leaves copy, the text share and delete.
     */
    public final void showOptionsDialog(final String message, final String chatId, final String sender, final String type) {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show, and the animation
        // style applies as the dialog opens and closes.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        d.setContentView(R.layout.bottom_options);
        d.setCancelable(true);
        // The size is set after setContentView so the dialog spans the full width and is only as
        // tall as its options.
        d.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final View copy = d.findViewById(R.id.copy);
        final View shareText = d.findViewById(2131362373);
        final View download = d.findViewById(R.id.download);
        final View delete = d.findViewById(R.id.delete);
        final View share = d.findViewById(R.id.share);
        final View border1 = d.findViewById(R.id.border1);
        final View border2 = d.findViewById(R.id.border2);
        final View border3 = d.findViewById(R.id.border3);
        final View border4 = d.findViewById(R.id.border4);

        // The comparison is exact and case-sensitive, so only the literal "self" keeps delete
        // visible.
        if (!sender.equals("self")) {
            delete.setVisibility(View.GONE);
            border1.setVisibility(View.GONE);
        }

        // border1 is hidden for every image, whatever the sender.
        if (type.equals("image")) {
            download.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            copy.setVisibility(View.GONE);
            border1.setVisibility(View.GONE);
            shareText.setVisibility(View.GONE);
            border2.setVisibility(View.GONE);
        } else {
            download.setVisibility(View.GONE);
            border3.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            border4.setVisibility(View.GONE);
        }

        // Each action dismisses the dialog first so it is gone before a chooser or another screen
        // appears.
        copy.setOnClickListener(v -> {
            d.dismiss();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The message text goes to the clipboard under a fixed label; if the clipboard service
            // is unavailable nothing is copied.
            ClipData clip = ClipData.newPlainText("Copied Text", message);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        });

        // Delete is shown only for own messages, so the message's uid is the profile id.
        delete.setOnClickListener(new DeleteChatClickListener(this, d, chatId, functions.getProfileId()));

        // Downloads the link stored in url by the image row, not the message parameter, and names
        // the file from the stored fileName.
        download.setOnClickListener(v -> {
            d.dismiss();
            new Downloading().execute(url);
        });

        // Shares the stored url as plain text through the system chooser; the text share below
        // sends the message parameter instead.
        share.setOnClickListener(view -> {
            d.dismiss();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(intent, null));
        });

        shareText.setOnClickListener(view -> {
            d.dismiss();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            activity.startActivity(Intent.createChooser(intent, null));
        });

        d.show();
    }

}
