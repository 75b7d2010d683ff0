/*
 * Writes rows into the notifications table through NotisDAOImplem, then opens NotisActivity and
 * reads the views of its RecyclerView rows. Rows are always stored before the activity is built.
 * The helpers store one row, produce a GMT timestamp a given number of milliseconds in the past,
 * and lay the list out at a fixed size so that rows get view holders. The tests cover day headers
 * and separators, the "time ago" text, and the clickable spans found in a message.
 */
package com.norralix.eventsbox.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dao.NotisDAOImplem;
import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored notifications in NotisActivity: day headers, separators, "time ago" and links.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsScreenTest {
    private final NotisDAOImplem dao = new NotisDAOImplem();

    /**
     * Writes one row into the EventDatabase instance for the application. The tests expect rows to
     * be listed in the order of their order value.
     */
    private void store(int order, String date, String message) {
        Notification notification = new Notification();
        notification.setOrder(order);
        notification.setDate(date);
        notification.setMessage(message);
        dao.insert(EventDatabase.getInstance(RuntimeEnvironment.getApplication()), notification);
    }

    /**
     * Formats now minus millis as yyyy-MM-dd HH:mm:ss. The zone is fixed to GMT so the text does
     * not depend on the JVM's zone; for example, ago(3 * 3600000) gives the GMT time three hours
     * back.
     */
    private static String ago(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(new Date(System.currentTimeMillis() - millis));
    }

    private static RecyclerView list(NotisActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_notis);
        // The list is measured and laid out in a tall 1000x5000 box so that every position the
        // tests read is bound. For a position that has not been laid out,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static View view(RecyclerView list, int position, int id) {
        // Throws NullPointerException when the position has no bound holder.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void notificationsOfOneDayShareAHeaderAndAreSeparated() {
        store(1, "2026-12-01 10:00:00", "First");
        store(2, "2026-12-01 08:00:00", "Second");
        store(3, null, "Undated");
        store(4, "2026-11-20 09:00:00", "Third");
        RecyclerView list = list(Robolectric.buildActivity(NotisActivity.class).setup().get());
        // Holds the expected {header, separator} visibility for each position. Position 1 shares
        // the day of position 0, so it shows neither view. Position 3 starts a new day and shows
        // only the header. The null entry for the undated row at position 2 is never read, because
        // the loop skips index 2.
        int[][] headerAndSeparator = {{View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE}, null, {View.VISIBLE, View.GONE}};
        for (int i : new int[]{0, 1, 3}) {
            assertEquals(headerAndSeparator[i][0], view(list, i, R.id.headerNoti).getVisibility());
            assertEquals(headerAndSeparator[i][1], view(list, i, R.id.separatorNoti).getVisibility());
        }
        assertEquals("1 of December, 2026", ((TextView) view(list, 0, R.id.notification_date)).getText().toString());
        // The first row is dated well in the past, so its hour view is expected to show the text
        // for anything older than a week.
        assertEquals("More than a week ago", ((TextView) view(list, 0, R.id.notification_hour)).getText().toString());
    }

    @Test
    public void eachRowSaysHowLongAgo() {
        // Ages and expected texts pair by index: 30 s gives seconds, 65 s gives "1 minute", 61 min
        // gives "1 hour" and 25 h gives "1 day". The extra minute or hour keeps each age clear of
        // a unit boundary, so time passing during the test does not change the text.
        long minute = 60 * 1000, hour = 60 * minute, day = 24 * hour;
        long[] ages = {30 * 1000, minute + 5000, 5 * minute, hour + minute, 3 * hour, day + hour, 3 * day};
        String[] texts = {"A few seconds ago", "1 minute ago", "5 minutes ago", "1 hour ago", "3 hours ago", "1 day ago", "3 days ago"};
        for (int i = 0; i < ages.length; i++) {
            // The order value i makes the row at position i the one whose age is ages[i].
            store(i, ago(ages[i]), "Row " + i);
        }
        RecyclerView list = list(Robolectric.buildActivity(NotisActivity.class).setup().get());
        for (int i = 0; i < ages.length; i++) {
            assertEquals(texts[i], ((TextView) view(list, i, R.id.notification_hour)).getText().toString());
        }
    }

    @Test
    public void menuKeywordsAndUrlsOpenAsLinks() {
        // Each word once more, and a key that begins another word found.
        store(1, "2026-12-01 10:00:00", "See (@agenda#12) and https://example.org/page now, @agenda or https://example.org/page");
        NotisActivity activity = Robolectric.buildActivity(NotisActivity.class).setup().get();
        TextView text = (TextView) view(list(activity), 0, R.id.notification_text_link);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Four spans are expected: both keyword occurrences, the one with the #12 suffix included,
        // and both occurrences of the address.
        assertEquals(4, links.length);
        ArrayList<String> opened = new ArrayList<>();
        for (ClickableSpan link : links) {
            // Each click must start an ACTION_VIEW intent, and getNextStartedActivity takes
            // exactly one intent per click.
            link.onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        // Keywords are expected to open the fixed linkMenu address with the keyword, including any
        // #12 part, appended. Plain addresses open as written.
        assertEquals("[https://norralix.com/linkMenu/@agenda#12, https://example.org/page, https://norralix.com/linkMenu/@agenda, "
                + "https://example.org/page]", opened.toString());
    }
}
