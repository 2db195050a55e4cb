/*
 * Robolectric tests of the Home tab's ringtone page and the screens it opens, against a stub HTTP
 * server that is started once for the class. home() builds MainActivity, pauses the Choreographer,
 * moves the Home pager to page 3 and waits for the first data. row() scrolls to a list row and
 * returns its view. open() and startService() take the latest intent the app queued for a given
 * class and build that component from it. Rows is a content provider registered under the media or
 * contacts authority; it records what the app writes so tests can assert on it. close() destroys
 * every component the test opened and resets the static useFakeUrl switch.
 */
package com.cyrilio.jingcallshow.view.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.media.*;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.cyrilio.jingcallshow.*;
import com.cyrilio.jingcallshow.base.BaseRecyclerAdapter;
import com.cyrilio.jingcallshow.bean.RingtoneData;
import com.cyrilio.jingcallshow.network.*;
import com.cyrilio.jingcallshow.service.*;
import com.cyrilio.jingcallshow.util.*;
import com.cyrilio.jingcallshow.view.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.StubServer;

/** J19-J27 from the Home tab's ringtone page, on the stub server's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RingtonesTest {

    /**
     * This file is copied wherever the app expects a finished download, and its length is compared
     * with the files the app ends up with.
     */
    private static final File AUDIO = new File("stubs/server/media/audio.aac");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities and services are kept in opening order: home() adds MainActivity first, so in the
     * playback test entry 1 is the service.
     */
    private final List<ComponentController<?, ?>> opened = new ArrayList<>();
    private Fragment page;
    private RecyclerView list;

    /** The host's media store and contacts (one contact); what the app writes lands in row. */
    public static class Rows extends ContentProvider {
        /**
         * A single row keyed by column name, made mutable because Map.of is immutable and every
         * write merges into it; contact id 7 and lookup "k7" are what the contact test expects
         * back in the lookup Uri.
         */
        final Map<String, Object> row = new HashMap<>(Map.of("display_name", "张三", "sort_key", "zhang san",
                "contact_id", 7L, "data1", "13800000000", "lookup", "k7"));
        /**
         * The last Uri written: the id-appended Uri from insert, or the Uri given to update.
         */
        Uri changed;

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "audio/mp3"; }
        public int delete(Uri uri, String s, String[] a) { return 0; }

        /**
         * Every query returns one row of the requested columns, with null for any column the row
         * lacks; selection, arguments and sort order are ignored.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            if (columns == null) return null;
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(Arrays.stream(columns).map(row::get).toArray());
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            update(uri, values, null, null);
            // Insert merges the values into the same row and answers with id 1 appended to the
            // Uri.
            return changed = ContentUris.withAppendedId(uri, 1);
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            // Values overwrite keys already in the row, and the call reports one row changed
            // whatever the selection.
            values.valueSet().forEach(e -> row.put(e.getKey(), e.getValue()));
            changed = uri;
            return 1;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(java.net.URI.create(HttpClients.baseUrl).getPort());
    }

    @AfterClass
    public static void stopServer() { StubServer.stop(); }

    @After
    public void close() {
        for (ComponentController<?, ?> controller : opened) controller.destroy();
        // theSwitchPicksTheOnlinePageOrTheForm sets this static switch to true, so it is reset
        // after every test.
        CallApplication.useFakeUrl = false;
    }

    private static boolean await(int steps, BooleanSupplier done) throws InterruptedException {
        // Each step sleeps 20 ms of real time so background work can progress, then runs 50 ms of
        // looper time; 200 steps is therefore up to 10 s of looper time. The condition is checked
        // once more at the end so callers can assert on the result.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    private static String toast() {
        // This reads the text of the most recent toast, which may have been shown by an earlier
        // step.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static List<RingtoneData> data(RecyclerView list) {
        // The cast to BaseRecyclerAdapter is unchecked; it returns the adapter's live list.
        return ((BaseRecyclerAdapter<RingtoneData>) list.getAdapter()).getData();
    }

    private static List<String> ids(List<RingtoneData> data) {
        return data.stream().map(RingtoneData::getId).collect(Collectors.toList());
    }

    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling after the scroll lets the list lay out the row, so a holder exists for that
        // position.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int index) {
        // Adapter position 0 is the header, so row index i matches data index i, and row(-1) gives
        // the header view itself.
        return item(list, index + 1); // after the header
    }

    /** The app's last intent (from the queue given) for the class given. */
    private static Intent next(java.util.function.Supplier<Intent> started, Class<?> target) {
        Intent intent;
        // The queue is read newest first, and each intent for another class is dropped on the way.
        do intent = started.get(); while (!intent.getComponent().getClassName().equals(target.getName()));
        return intent;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> controller =
                Robolectric.buildActivity(screen, next(shadowOf(app)::getNextStartedActivity, screen)).setup();
        opened.add(controller);
        return controller;
    }

    private void startService(Class<? extends Service> service) {
        Intent intent = next(shadowOf(app)::getNextStartedService, service);
        // The service is created and then given one start command, with flags 0 and start id 1,
        // carrying the app's intent.
        opened.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        return fragments.stream().filter(type::isInstance).findFirst().get();
    }

    /** MainActivity with the Home tab's ringtone page shown and its first page loaded. */
    private void home() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        // The pager is set to page 3 only after the Choreographer is paused.
        ShadowChoreographer.setPaused(true); // a selected row's endless pulse would keep idle() running
        Fragment home = find(main.get().getSupportFragmentManager().getFragments(), MainHomeFragment.class);
        ((ViewPager) home.getView().findViewById(R.id.home_vp)).setCurrentItem(3);
        page = find(home.getChildFragmentManager().getFragments(), RingtoneListFragment.class);
        list = page.getView().findViewById(R.id.rvRingtoneList);
        // home() fails here unless the first page of data arrives within 200 steps.
        assertTrue(await(200, () -> data(list).size() > 0));
    }

    /** Taps row 3 of the home list, then its "set as phone ringtone". */
    private RingtoneData setRow3() throws InterruptedException {
        row(3).performClick(); // selects and unfolds it
        // The row is fetched again after the first tap, since that tap selects and unfolds it.
        row(3).findViewById(R.id.llMobileRing).performClick();
        return data(list).get(3);
    }

    private View userSetDialog() throws InterruptedException {
        // The dialog is added to the page's child fragment manager under the tag "ringtone".
        assertTrue(await(200, () -> page.getChildFragmentManager().findFragmentByTag("ringtone") != null));
        return ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("ringtone")).getView();
    }

    private void grant(String... permissions) {
        // Storage permissions are always granted alongside any given, and the WRITE_SETTINGS app
        // op is allowed, so the app may write files and change the default ringtone.
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void homeListShowsTheSpecialSongsThenTheCategoryPageAndLoadsTheNext() throws Exception {
        home();
        List<String> shown = ids(data(list));
        // The first three items are the special songs; the next ten must match page 0 of category
        // "243345" fetched straight from the repository.
        assertEquals(List.of("900001", "900002", "900003"), shown.subList(0, 3));
        assertEquals(ids(RingtoneRepository.fetchIndex("243345", 0).blockingFirst().getData()), shown.subList(3, 13));
        // Scrolling far past the end asks for page 1; the stub returns it empty, so the list is
        // unchanged.
        list.scrollBy(0, 100_000);
        await(20, () -> false);
        assertEquals(shown, ids(data(list))); // the category's page 1 is empty
    }

    @Test
    public void rowTapPlaysItsUrlInTheServiceWithProgressThenTheNextOne() throws Exception {
        home();
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is set only while the service starts, so players[0] is the player that
        // service creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startService(RingtonePlayService.class);
        ShadowMediaPlayer.setCreateListener(null);
        DataSource url = DataSource.toDataSource(data(list).get(3).getAudiourl());
        DataSource next = DataSource.toDataSource(data(list).get(4).getAudiourl());
        // Each media info gives a duration, 30 s and 60 s, and a preparation delay of 0, so
        // playback starts as soon as it is prepared.
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(30_000, 0));
        ShadowMediaPlayer.addMediaInfo(next, new ShadowMediaPlayer.MediaInfo(60_000, 0));

        row(3).performClick(); // its play broadcast reaches the service
        assertTrue(await(200, () -> players.get(0).isPlaying()));
        assertEquals(url, shadowOf(players.get(0)).getDataSource());
        // Progress above 0 means the service's playback position has reached the row's SeekBar.
        assertTrue(await(200, () -> ((SeekBar) row(3).findViewById(R.id.sbRingtoneProgress)).getProgress() > 0));

        // Running 30,000 ms of looper time reaches the end of the first track's 30,000 ms
        // duration; the same player should then be playing row 4's URL.
        ShadowLooper.idleMainLooper(30_000, TimeUnit.MILLISECONDS); // it ends
        assertTrue(await(200, () -> next.equals(shadowOf(players.get(0)).getDataSource())
                && players.get(0).isPlaying()));

        opened.remove(1).destroy(); // the service
        // Destroying the service leaves its player in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void setAsRingtoneDownloadsItThenSetsTheDefaultAndShowsTheSuccessDialog() throws Exception {
        grant();
        // Registered under the "media" authority, Rows receives the app's MediaStore writes.
        Rows media = Robolectric.setupContentProvider(Rows.class, "media");
        home();
        startService(FileDownloadService.class);
        // Row 4's file is saved at the app's target path before the tap, so the download below
        // only reports that the song already exists.
        File saved = new File(RingtoneDownloader.INSTANCE.getExternalPath(app, data(list).get(4)));
        saved.getParentFile().mkdirs();
        Files.copy(AUDIO.toPath(), saved.toPath());
        row(4).findViewById(R.id.llDownload).performClick(); // a download of a saved one
        assertEquals("歌曲已经存在", toast());
        RingtoneData ringtone = setRow3();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The shadow numbers requests from 0, so the last request has id count - 1.
        long id = shadowOf(downloads).getRequestCount() - 1; // ids from 0
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(ringtone.getAudiourl(), request.getUri().toString());
        Files.copy(AUDIO.toPath(), new File(request.getDestination().getPath()).toPath()); // the host's part
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the request's id, which is how the app learns its
        // download has finished.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        userSetDialog().findViewById(R.id.tvSetMobileCall).performClick();
        String file = RingtoneDownloader.INSTANCE.getExternalPath(app, ringtone);
        assertEquals(AUDIO.length(), new File(file).length());
        // The media row's _data holds the downloaded path, and the Uri returned by insert becomes
        // the default phone ringtone.
        assertEquals(file, media.row.get("_data"));
        assertEquals(media.changed, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        MainActivity main = (MainActivity) page.getActivity();
        assertTrue(await(200, () -> main.getSupportFragmentManager().findFragmentByTag("ringtone_success")
                instanceof SetSuccessfulDialog));
    }

    @Test
    public void shareSendsTheRingtonesPageAndDownloadSavesItToStorage() throws Exception {
        grant();
        home();
        startService(FileDownloadService.class);
        row(3).performClick();
        RingtoneData ringtone = data(list).get(3);
        row(3).findViewById(R.id.llShare).performClick(); // J28
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text should end with the ringtone's page URL built from its id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(RingtoneUrls.INSTANCE.buildUrl(ringtone.getId())));

        row(3).findViewById(R.id.llDownload).performClick(); // J23
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        long id = shadowOf(downloads).getRequestCount() - 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        Files.copy(AUDIO.toPath(), new File(request.getDestination().getPath()).toPath()); // the host's part
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        File file = new File(RingtoneDownloader.INSTANCE.getExternalPath(app, ringtone));
        // The app copies or moves the finished download to its external path, so the wait ends
        // when that file has the full length.
        assertTrue(await(100, () -> file.length() == AUDIO.length()));
        assertTrue(toast().startsWith("下载歌曲成功"));
    }

    @Test
    public void setForAContactWritesThatContactsRingtone() throws Exception {
        grant("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Registered under the contacts authority, Rows serves the one contact and receives the
        // custom_ringtone write.
        Rows contacts = Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
        home();
        File file = new File(RingtoneDownloader.INSTANCE.getExternalPath(app, data(list).get(3)));
        file.getParentFile().mkdirs();
        Files.copy(AUDIO.toPath(), file.toPath()); // downloaded before: no new download
        setRow3();
        userSetDialog().findViewById(R.id.tvSetForSpecial).performClick();

        RingtoneContactsActivity picker = open(RingtoneContactsActivity.class).get();
        RecyclerView people = picker.findViewById(R.id.rvContactList);
        // Two adapter items, a group header and then the contact, so position 1 is the contact.
        assertTrue(await(200, () -> people.getAdapter().getItemCount() == 2)); // the group "Z", then 张三
        item(people, 1).performClick();
        assertEquals(Uri.fromFile(file).toString(), contacts.row.get("custom_ringtone"));
        // The changed Uri is the lookup Uri built from the row's contact_id 7 and lookup "k7".
        assertEquals(android.provider.ContactsContract.Contacts.getLookupUri(7, "k7"), contacts.changed);
        assertEquals("设置铃声成功", toast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void searchShowsHotKeysThenHistoryAndTheResultPageListsTheServersMatches() throws Exception {
        home();
        row(-1).findViewById(R.id.tvSearch).performClick();
        ActivityController<RingtoneSearchActivity> search = open(RingtoneSearchActivity.class);
        RecyclerView keys = search.get().findViewById(R.id.rvHotKeys);
        List<String> hot = List.of("晴天", "孤勇者", "起风了", "大鱼", "乐队甲", "稻香");
        assertTrue(await(200, () -> keys.getAdapter().getItemCount() > 0));
        assertEquals(hot, ((BaseRecyclerAdapter<?>) keys.getAdapter()).getData());
        TextView input = search.get().findViewById(R.id.etSearch);
        // A search for blank text is refused with a toast and nothing opens.
        input.setText(" ");
        search.get().findViewById(R.id.tvSearch).performClick();
        assertEquals("搜索内容不能为空", toast());
        input.setText("乐队甲");
        search.get().findViewById(R.id.tvSearch).performClick();

        RecyclerView found = open(RingtoneSearchResultActivity.class).get().findViewById(R.id.rvRingtoneList);
        assertTrue(await(200, () -> data(found).size() > 0));
        assertEquals(ids(RingtoneRepository.fetchSearch("乐队甲", 0).blockingFirst().getData()), ids(data(found)));
        found.scrollBy(0, 100_000);
        // Scrolling to the end loads page 1, so 14 is page 0's ten items plus page 1's four.
        assertTrue(await(200, () -> data(found).size() == 14)); // and page 1's four

        // Pausing and resuming the search screen makes it read the history again, which now
        // includes the keyword just searched.
        search.pause().resume(); // back on the search page
        assertTrue(await(200, () -> keys.getAdapter().getItemCount() > hot.size()));
        List<?> shown = ((BaseRecyclerAdapter<?>) keys.getAdapter()).getData();
        // The history items follow the six hot keys, so position hot.size() is the first item
        // after the hot keys and holds the clear control.
        assertEquals(List.of("晴天", "孤勇者", "起风了", "大鱼", "乐队甲", "稻香", "", "乐队甲"), shown);
        item(keys, hot.size()).findViewById(R.id.clear_history).performClick();
        assertEquals(hot, ((BaseRecyclerAdapter<?>) keys.getAdapter()).getData());
    }

    @Test
    public void subCategoryPageListsItsCategory() throws Exception {
        home();
        row(-1).findViewById(R.id.ivCalling).performClick();
        RingtoneDiffCategoryActivity category = open(RingtoneDiffCategoryActivity.class).get();
        assertEquals("来电", ((TextView) category.findViewById(R.id.tvCategoryTitle)).getText().toString());
        RecyclerView calling = category.findViewById(R.id.rvRingtoneList);
        assertTrue(await(200, () -> data(calling).size() > 0));
        // The calling category page should show page 0 of category "245621".
        assertEquals(ids(RingtoneRepository.fetchIndex("245621", 0).blockingFirst().getData()), ids(data(calling)));
    }

    @Test
    public void theSwitchPicksTheOnlinePageOrTheForm() throws Exception {
        home();
        RingtoneData ringtone = data(list).get(3);
        row(3).performClick();
        row(3).findViewById(R.id.llRingTones).performClick();
        WebView web = open(RingtoneOnlineActivity.class).get().findViewById(R.id.content);
        assertEquals(RingtoneUrls.INSTANCE.buildUrl(ringtone.getId()), shadowOf(web).getLastLoadedUrl());

        // With useFakeUrl set, the same action opens RingtoneFakeActivity instead of the web page.
        CallApplication.useFakeUrl = true;
        row(3).performClick();
        row(3).findViewById(R.id.llRingTones).performClick();
        RingtoneFakeActivity form = open(RingtoneFakeActivity.class).get();
        assertEquals(ringtone.getTitle(), ((TextView) form.findViewById(R.id.tvRingtoneTitle)).getText().toString());
    }

    @Test
    public void searchHistoryKeepsTheNewestFirstWithoutDuplicatesOrCommasUntilCleared() {
        // With no keyword stored, the history is null rather than an empty list.
        assertNull(SearchHistory.INSTANCE.getHistory(app));
        for (String word : new String[]{"a", "a", "b", "c", "b", "d,e"}) SearchHistory.INSTANCE.addKeyword(app, word);
        // Trace: a gives [a]; the second a gives [a]; b gives [b, a]; c gives [c, b, a]; b moves
        // to the front, giving [b, c, a]; "d,e" is stored as "d e", giving [d e, b, c, a].
        assertEquals(List.of("d e", "b", "c", "a"), SearchHistory.INSTANCE.getHistory(app));
        SearchHistory.INSTANCE.clearHistory(app);
        assertNull(SearchHistory.INSTANCE.getHistory(app));
    }
}
