/*
 * Checks AgendaRoomAdapter and JoinProfileAdapter by binding them in a real RecyclerView on a
 * blank activity and reading the bound rows. The agenda half sets the preferences the rows read
 * (event offset, colour, favourites permission) before building two items. The profile half writes
 * a small PNG for the image row. The clicks the listeners receive are collected in one list, whose
 * order each test asserts.
 */
package com.norralix.eventsbox.agendaRooms;

import static com.norralix.eventsbox.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.attendees.JoinProfileAdapter;
import com.norralix.eventsbox.model.JoinProfile;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The room agenda rows and the profile field rows, in a RecyclerView as the app's screens show them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RowAdaptersTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and an empty
     * click list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ArrayList<Object> clicked = new ArrayList<>();

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(0, 0);
        // A 5000-pixel height leaves room for every row, so all twelve profile rows have holders
        // and none is recycled.
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static View view(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The first item has an end time, a location and is a favourite; the second has no_end_time 1,
     * an empty location and is not a favourite, so the two rows cover both branches.
     */
    private RecyclerView agenda(boolean favourites) throws Exception {
        // The event's offset is the device's, so the times show as they are given.
        StandIn.prefs().putString("event_utc", PreferencesApp.getLocalUTC()).putInt("color", 0xFF00AA00)
                .putBoolean("perms_favs", favourites).commit();
        ArrayList<Agenda> items = new ArrayList<>();
        items.add(new Agenda(new JSONObject("{name:'Keynote',date:'2026-12-20',time_start:'09:30:00',time_end:'10:15:00',"
                + "no_end_time:0,location:'Hall A',favorite:1}")));
        items.add(new Agenda(new JSONObject("{name:'Coffee',date:'2026-12-20',time_start:'10:15:00',time_end:'10:45:00',"
                + "no_end_time:1,location:'',favorite:0}")));
        return show(new AgendaRoomAdapter(items, activity, new AgendaRoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                clicked.add(agenda.getName());
            }

            @Override
            public void onBookmarkClick(Agenda agenda) {
                clicked.add("star " + agenda.getName());
            }
        }));
    }

    @Test
    public void agendaRowsShowTimesLocationAndTheFavouriteStar() throws Exception {
        RecyclerView list = agenda(true);
        assertEquals("09:30", ((TextView) view(list, 0, R.id.agenda_room_date_start)).getText().toString());
        assertEquals("10:15", ((TextView) view(list, 0, R.id.agenda_room_date_end)).getText().toString());
        // Row 1 hides its end time, the separator and the location box because no_end_time is 1
        // and the location is empty.
        int[][] visibility = {{View.VISIBLE, View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE, View.GONE}};
        int[] ids = {R.id.agenda_room_date_end, R.id.agenda_room_date_separator, R.id.agenda_room_location_container};
        int[] stars = {R.drawable.ic_star_new, R.drawable.ic_star_new_empty};
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < ids.length; i++) {
                assertEquals(visibility[row][i], view(list, row, ids[i]).getVisibility());
            }
            ImageView star = (ImageView) view(list, row, R.id.agendaMy);
            assertEquals(stars[row], shadowOf(star.getDrawable()).getCreatedFromResId());
            // Each star is tinted with the colour preference using SRC_IN, whatever its favourite
            // state.
            assertEquals(new PorterDuffColorFilter(0xFF00AA00, PorterDuff.Mode.SRC_IN), star.getColorFilter());
        }
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        view(list, 0, R.id.agendaMy).performClick();
        // The item click and the star click reach separate callbacks, in the order they were made.
        assertEquals("[Coffee, star Keynote]", clicked.toString());
    }

    @Test
    public void withoutTheFavouritesPermissionNoStarShows() throws Exception {
        assertEquals(View.GONE, view(agenda(false), 0, R.id.agendaMy).getVisibility());
    }

    @Test
    public void profileRowsShowTheirIconPdfAndImage() throws Exception {
        // Picasso takes its context from this provider, so it must be set up before the adapter
        // loads the photo.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File image = new File(activity.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40 by 20 red image, wider than tall, so the assertions below can tell how the
            // photo row crops it.
            Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            source.eraseColor(Color.RED);
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Ten refs against nine icons: phone, the last, has no icon, which row 9 checks.
        String[] refs = {"web", "contactmail", "behance", "instagram", "facebook", "twitter", "youtube", "linkedin", "soundcloud", "phone"};
        int[] icons = {R.drawable.ic_info_web, R.drawable.ic_mail_detail, R.drawable.ic_behance_detail, R.drawable.ic_network_instagram,
                R.drawable.ic_network_facebook, R.drawable.ic_network_twitter, R.drawable.ic_network_youtube,
                R.drawable.ic_network_linkedin, R.drawable.ic_soundcloud_detail};
        ArrayList<JoinProfile> fields = new ArrayList<>();
        for (String ref : refs) {
            // Only web gets a link; the other social rows have an empty one, which decides which
            // rows are clickable.
            fields.add(new JoinProfile(new JSONObject().put("ref", ref).put("title", ref).put("text", "t").put("link", ref.equals("web") ? "https://example.org" : "")));
        }
        fields.add(new JoinProfile(new JSONObject("{title:'CV',text:'https://cdn.example/docs/guide.pdf',type:10}")));
        fields.add(new JoinProfile(new JSONObject().put("title", "Photo").put("text", image.toURI().toString()).put("type", 4)));
        RecyclerView list = show(new JoinProfileAdapter(activity, fields, new JoinProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JoinProfile item) {
                clicked.add(item.getTitle());
            }
        }));

        for (int i = 0; i < icons.length; i++) {
            assertEquals(refs[i], icons[i], shadowOf(((ImageView) view(list, i, R.id.join_image_media)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.GONE, view(list, 9, R.id.join_image_media).getVisibility());
        // The PDF row shows the last path segment of its URL and hides the plain text.
        assertEquals("guide.pdf", ((TextView) view(list, 10, R.id.join_pdf_text)).getText().toString());
        assertEquals(View.GONE, view(list, 10, R.id.join_text_fill).getVisibility());
        // The image row (type 4) hides the text block and shows only the photo, and it is the only
        // row here whose separator is hidden.
        assertEquals(View.GONE, view(list, 11, R.id.join_layout).getVisibility());
        assertEquals(View.VISIBLE, view(list, 10, R.id.separatorPerfil).getVisibility());
        assertEquals(View.GONE, view(list, 11, R.id.separatorPerfil).getVisibility());
        ImageView photo = (ImageView) view(list, 11, R.id.join_image_profile);
        // The photo arrives asynchronously, so the test waits until Picasso sets a bitmap.
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap rounded = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Width 20 is the shorter side of the 40 by 20 source. The transparent corner and red
        // centre show the result is round.
        assertEquals(20, rounded.getWidth());
        assertEquals(0, rounded.getPixel(0, 0));
        assertEquals(Color.RED, rounded.getPixel(10, 10));
        // Lays the list out again after the photo arrived, before the clicks below are made on its
        // holders.
        list.layout(0, 0, 1000, 5000);

        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.hasOnClickListeners());
        for (int row : new int[]{0, 1, 10, 11}) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        // Of the four rows clicked, only the web row with a link and the PDF row report a click;
        // the mail row (1) and the photo row do not.
        assertEquals("[web, CV]", clicked.toString());

        // The web row's holder and the photo row's, reused for the mail row.
        for (int row : new int[]{0, 11}) {
            JoinProfileAdapter.MyViewHolder holder = (JoinProfileAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(row);
            ((JoinProfileAdapter) list.getAdapter()).onBindViewHolder(holder, 1);
            assertFalse(holder.itemView.hasOnClickListeners());
            assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.join_layout).getVisibility());
            assertEquals(View.GONE, holder.join_image_profile.getVisibility());
        }
    }
}
