/*
 * Binds each local quiz row from a database cursor into a list row, showing its title, subject
 * icon and online status. It stores the online id and uploader id as tags on the title view, and
 * the row's database id as the view id; the upload click listener reads these values when a row is
 * clicked. The adapter registers with QuizChangeNotifier on construction and swaps in a fresh
 * cursor whenever quizzes change, so unregisterObserver must be called when the list is torn down.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import ac.topgrade.android.course.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.listeners.QuizChangeNotifier;
import com.pridevel.pridevel.listeners.QuizCursorListener;
import com.pridevel.pridevel.application.AppState;
import com.pridevel.pridevel.database.QuizEntryStore;
import com.pridevel.pridevel.sceneMakeQuiz.QuizResources;

class QuizRowAdapter extends CursorAdapter implements QuizCursorListener {

    private ListView listView;
    private Cursor cursor;

    QuizRowAdapter(Context context, Cursor cursor, int flags, ListView listView) {
        super(context, cursor, 0);
        this.listView = listView;
        this.cursor = cursor;
        // Registration lasts until unregisterObserver runs, so the notifier keeps calling
        // onQuizzesChanged on this adapter until then.
        QuizChangeNotifier.addListener(this);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        TextView titleTextView = view.findViewById(R.id.quizTitle);
        TextView subTitleTextView = view.findViewById(R.id.quizSubTitle);
        ImageView imageView = view.findViewById(R.id.quizIcon);

        Button getLinkButton = view.findViewById(R.id.seeSharableLink);
        Button uploadButton = view.findViewById(R.id.uploadButton);

        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String subject = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        // A quiz that exists only locally has a null online id here, which leaves the subtitle
        // blank and the quiz_id tag null.
        String onlineId = cursor.getString(cursor.getColumnIndex("quiz_online_id"));

        String ownerId = cursor.getString(cursor.getColumnIndex("quiz_online_user_id"));
        final String slug = cursor.getString(cursor.getColumnIndex("quiz_online_slug"));

        // The cursor moves on after binding, so the row's position is captured now for the upload
        // button's click handler.
        final int position = cursor.getPosition();

        titleTextView.setTag(R.string.quiz_id, onlineId); //used when uploading quiz, to tell whether an online version already exists

        titleTextView.setTag(R.string.idOfUserWhoUploadedQuiz, ownerId); //used when uploading quiz, to check whether the person user uploading is the author of the resource


        if (onlineId != null){
            subTitleTextView.setText(R.string.online_version_exists);
        } else {
            subTitleTextView.setText("");
        }

        // QuizUploadClickListener reads this view id as the local id to import. The cast keeps
        // only the low 32 bits, so a row id above Integer.MAX_VALUE would not round-trip.
        int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
        view.setId(id);
        titleTextView.setText(title);

        // Rows are recycled between cursor positions, so both buttons are shown or hidden on every
        // bind; otherwise a row without a slug would keep the buttons left over from an earlier
        // row.
        if (slug != null && !slug.equals("")){
            getLinkButton.setVisibility(View.VISIBLE);
            getLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareLinkDialog(context, slug);
                }
            });
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Simulates a tap on the whole row, so the upload button runs the list's own
                    // item click listener with this row's view, position and id.
                    listView.performItemClick(
                            view,
                            position,
                            listView.getAdapter().getItemId(position));
                }
            });
        } else {
            getLinkButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
        }

        QuizResources.setSubjectIcon(subject, imageView);

        // The color is applied only when this flag is on. An entry with getIsQuiz equal to 1 is
        // blue; any other value is green.
        if(AppState.isFeatureOne()){
            int color;
            if (QuizEntryStore.getIsQuiz(cursor) == 1) {
                color = subTitleTextView.getContext().getResources().getColor(R.color.quizBlue);
            } else {
                color = subTitleTextView.getContext().getResources().getColor(R.color.flashcardGreen);
            }
            titleTextView.setTextColor(color);
            imageView.setColorFilter(color);
            subTitleTextView.setTextColor(color);
        }
    }

    @Override
    public void onQuizzesChanged() {
        // Only an open cursor is closed, which avoids closing it a second time after changeCursor
        // has already replaced it.
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = QuizEntryStore.getAllEntries();

        // changeCursor makes the adapter rebind its rows from the newly fetched cursor of all
        // entries.
        changeCursor(this.cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_quiz_row, parent, false);
    }

    /**
     * Undoes the registration made in the constructor.
     */
    void unregisterObserver() {
        QuizChangeNotifier.removeListener(this);
    }

    private void showShareLinkDialog(final Context context, String slug){
        // An empty slug never reaches this point, because the button that opens this dialog is
        // hidden unless the slug is non-empty.
        final String link = "https://share.example/playQuiz/" + slug;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        builder.setIcon(R.drawable.ic_cloud_24dp);
        builder.setTitle("Sharable Link");
        builder.setMessage("This unique link allows others to play this resource online: \n\n " + link);
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = null;

                String message = "Link copied to clipboard.";

                clip = ClipData.newPlainText("simple text",link);

                // If no clipboard service is available, the toast reports the failure instead of
                // success.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                } else {
                    message = "Unable to copy link to clipboard.";
                }

                Toast toast =  Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();

            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }
}
