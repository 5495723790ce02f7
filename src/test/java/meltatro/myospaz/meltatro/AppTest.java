/*
 * Robolectric tests that drive the app's screens end to end against one DealerServer. startDealer
 * routes the JVM's http and https traffic through that server's proxy port, so the app's real
 * Volley requests reach it. Helpers open activities, type, click and pick menu items, then poll
 * the main looper and check started intents, toasts, the stored session and what the server
 * recorded. Robolectric gives each test a fresh application and preferences, while the one server
 * persists across tests.
 */
package meltatro.myospaz.meltatro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubs.DealerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's jobs under Robolectric, against the dealer-server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS speaks to the stand-in
public class AppTest {
    /**
     * Shared by all tests; its enquiries and pathsOverTls lists only grow, so tests count entries
     * before acting.
     */
    static DealerServer dealer;

    @BeforeClass
    public static void startDealer() throws Exception {
        dealer = new DealerServer(0);
        // The JDK's default proxy selector reads these properties on each connection, so changing
        // one later in a test affects the next request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(dealer.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(dealer.port()));
        // HTTPS connections opened afterwards use the server's own SSL context, which trusts the
        // certificate it generated.
        HttpsURLConnection.setDefaultSSLSocketFactory(dealer.ssl.getSocketFactory());
    }

    // ---- helpers ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void offline() {
        // With a null active network, connectivity checks in the screens see the device as offline
        // for the rest of this test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void signedInAs(String name, String email, String mobile) {
        // Sets isLoggedIn, so checkLogin in the screen opened next starts nothing.
        new SessionManager(app()).createLoginSession(name, email, mobile, "secret");
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, so onCreate and
        // its checkLogin have run when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, each running pending main-looper work
     * such as Volley's posted responses; the last assert fails the test if the condition never
     * held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A fixed 30 rounds, about 300 ms, for tests expecting nothing to happen, giving a wrongly
     * sent request time to reach the server before its count is compared.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Intent nextStarted(Class<?> screen) {
        // Each call takes the oldest started intent off Robolectric's queue, so consecutive calls
        // check successive starts in order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void chooseMenuItem(Activity activity, int id) {
        // Lets AppCompat's posted menu preparation run so the toolbar menu holds the items from
        // onCreateOptionsMenu; the item is then passed straight to onOptionsItemSelected rather
        // than clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        activity.onOptionsItemSelected(bar.getMenu().findItem(id));
    }

    static View row(RecyclerView list, int position) {
        // Gives the RecyclerView time to lay out its rows; a position without a laid-out holder
        // gives null and fails here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- sign in and session ----

    @Test
    public void signInStoresTheCustomerAndOpensHome() throws Exception {
        Login login = open(Login.class);
        type(login, R.id.login_mobile, "9800000001");
        type(login, R.id.login_password, "ravi123");
        // The request runs asynchronously, and Login calls finish only on the success path, so
        // isFinishing marks a completed sign-in.
        login.findViewById(R.id.login_signIn).performClick();
        waitFor(login::isFinishing);
        nextStarted(Home.class);
        Map<String, String> user = new SessionManager(app()).getUserDetails();
        assertEquals("Ravi Kulkarni", user.get("name"));
        assertEquals("ravi@mail.example", user.get("email"));
        assertEquals("9800000001", user.get("mobile"));
        assertEquals("ravi123", user.get("password"));
        assertTrue(dealer.pathsOverTls.contains("/android/android/login.php"));
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        Login login = open(Login.class);
        type(login, R.id.login_mobile, "9800000001");
        // This password does not match the server's record for that mobile, so it answers an empty
        // body, whose parsing fails and gives the toast.
        type(login, R.id.login_password, "neha123");
        login.findViewById(R.id.login_signIn).performClick();
        waitFor(() -> "Wrong mobile or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new SessionManager(app()).getUserDetails().get("name"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void screenWithoutSessionOpensLogin() {
        // With no session stored, opening this screen is expected to start Login; the NEW_TASK
        // flag matches what SessionManager.showLogin adds.
        open(Aboutus.class);
        Intent intent = nextStarted(Login.class);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void logoutFromMenuClearsSessionAndShowsLogin() {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        Home home = open(Home.class);
        // Logout clears every preference, so mobile reads null, and showLogin then starts Login.
        chooseMenuItem(home, R.id.action_logout);
        assertNull(new SessionManager(app()).getUserDetails().get("mobile"));
        nextStarted(Login.class);
    }

    // ---- home, about us, contact us ----

    @Test
    public void homeButtonsOpenTheirScreens() {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        Home home = open(Home.class);
        // A signed-in Home starts nothing on its own, so the queue is empty before the clicks.
        assertNull(shadowOf(app()).getNextStartedActivity());
        home.findViewById(R.id.home_motorcycle).performClick();
        nextStarted(Motorcycle.class);
        home.findViewById(R.id.home_aboutus).performClick();
        nextStarted(Aboutus.class);
        home.findViewById(R.id.home_contactus).performClick();
        nextStarted(Contactus.class);
    }

    @Test
    public void aboutAndContactShowTheirTexts() {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        assertTrue(text(open(Aboutus.class), R.id.aboutus_text1).startsWith("Northgate Motors"));
        assertTrue(text(open(Contactus.class), R.id.contactus_text2).contains("9000000001 / 9000000002"));
    }

    // ---- motorcycle models ----

    @Test
    public void modelsComeFromTheDealerAndEnquireOpensEnquiry() throws Exception {
        Motorcycle motorcycle = open(Motorcycle.class);
        RecyclerView list = motorcycle.findViewById(R.id.motorcycle_recyclerView);
        // The list fills only after the model request returns; the server answers one row per
        // model record, three here.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View gixxer = row(list, 1);
        assertEquals("Gixxer", text(gixxer, R.id.structureBooking_modelName));
        assertEquals("Rs.138000", text(gixxer, R.id.structureBooking_price));
        assertEquals("155cc street motorcycle", text(gixxer, R.id.structureBooking_discription));
        ImageView image = gixxer.findViewById(R.id.structureBooking_image);
        // The image loads separately from the server's image path, so it needs its own wait.
        waitFor(() -> image.getDrawable() != null);

        gixxer.findViewById(R.id.structureBooking_equireNow).performClick();
        assertEquals("Gixxer", nextStarted(Enquiry.class).getStringExtra("NAME"));
    }

    // ---- enquiry ----

    static Enquiry openEnquiry(String model) {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        // Supplies the NAME extra the way a model row's Enquire button does.
        Intent intent = new Intent(app(), Enquiry.class).putExtra("NAME", model);
        return Robolectric.buildActivity(Enquiry.class, intent).setup().get();
    }

    @Test
    public void validEnquiryReachesTheDealerAndOpensHome() throws Exception {
        Enquiry enquiry = openEnquiry("Gixxer");
        assertEquals("Gixxer", text(enquiry, R.id.enquiry_modelName));
        assertEquals("Ravi Kulkarni", text(enquiry, R.id.enquiry_fname));
        type(enquiry, R.id.enquiry_details, "Price on road?");
        // Index of the entry this submit will add, read before clicking because the list persists
        // across tests.
        int sent = dealer.enquiries.size();
        enquiry.findViewById(R.id.enquiry_submit).performClick();
        waitFor(() -> "Thanks For Equiry".equals(ShadowToast.getTextOfLatestToast()));
        nextStarted(Home.class);
        // The server appends each form from its own thread; eqfor carries the model name and
        // subject the typed details, while name, mobile and email come from the session.
        Map<String, String> form = dealer.enquiries.get(sent);
        assertEquals("Ravi Kulkarni", form.get("name"));
        assertEquals("9800000001", form.get("mobile"));
        assertEquals("ravi@mail.example", form.get("email"));
        assertEquals("Gixxer", form.get("eqfor"));
        assertEquals("Price on road?", form.get("subject"));
        assertTrue(dealer.pathsOverTls.contains("/android/android/insert_product_request.php"));
    }

    @Test
    public void invalidEnquiryShowsItsErrorAndSendsNothing() throws Exception {
        // Each row pairs a field with the error view it should reveal: with i = 0, "a@b" goes into
        // the email field and enquiry_emailError must turn visible; with i = 1, the name is
        // emptied and enquiry_nameError must show.
        int[][] cases = {{R.id.enquiry_email, R.id.enquiry_emailError}, {R.id.enquiry_fname, R.id.enquiry_nameError}};
        String[] values = {"a@b", ""};
        for (int i = 0; i < cases.length; i++) {
            Enquiry enquiry = openEnquiry("Gixxer");
            type(enquiry, cases[i][0], values[i]);
            int sent = dealer.enquiries.size();
            enquiry.findViewById(R.id.enquiry_submit).performClick();
            assertEquals(View.VISIBLE, enquiry.findViewById(cases[i][1]).getVisibility());
            settle();
            assertEquals(sent, dealer.enquiries.size());
        }
    }

    @Test
    public void enquiryWithoutNetworkSendsNothing() throws Exception {
        Enquiry enquiry = openEnquiry("Gixxer");
        // Going offline after the screen is open leaves the form filled, so only the network check
        // stops the submit.
        offline();
        int sent = dealer.enquiries.size();
        enquiry.findViewById(R.id.enquiry_submit).performClick();
        // Read without waiting, so the toast must come from the click itself, before any request.
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(sent, dealer.enquiries.size());
    }

    // ---- service history ----

    @Test
    public void historyListsTheCustomersRecords() throws Exception {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        History history = open(History.class);
        RecyclerView list = history.findViewById(R.id.history_recyclerView);
        // The two rows are the service records the server holds for this mobile, and they arrive
        // asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("Gixxer", text(first, R.id.structureHistory_modelName));
        assertEquals("14 Mar 2026", text(first, R.id.structureHistory_date));
        assertEquals("First free service", text(first, R.id.structureHistory_details));
        assertEquals("850", text(row(list, 1), R.id.structureHistory_amount));
        assertEquals("Service Due Date is 2027-03-20.", text(history, R.id.history_duedate));
        assertTrue(dealer.pathsOverTls.contains("/android/android/get_history.php"));
    }

    @Test
    public void historyThatCantReachTheDealerClosesItsDialog() throws Exception {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        // Binding port 0 and then closing it leaves a port nothing listens on, so the https proxy
        // connection is refused and the screen takes its error path.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            open(History.class);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Restored in finally so later tests reach the server even when the wait fails.
            System.setProperty("https.proxyPort", String.valueOf(dealer.port()));
        }
        // The dialog the screen showed must be dismissed once the error toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyOfACustomerWithNoRecords() throws Exception {
        // The server holds no service record for this mobile and answers an empty JSON array.
        signedInAs("Neha Joshi", "neha@mail.example", "9800000002");
        open(History.class);
        waitFor(() -> "No History Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyWithoutNetworkShowsReload() throws Exception {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        offline();
        History history = open(History.class);
        // Checked right after open, so the screen picks this layout during setup without sending
        // any request.
        assertEquals(View.GONE, history.findViewById(R.id.history_content).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_no_connection_layout).getVisibility());
        history.findViewById(R.id.history_reload_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.isDestroyed());
    }

    @Test
    public void menuHistoryOpensHistory() {
        signedInAs("Ravi Kulkarni", "ravi@mail.example", "9800000001");
        // Taken from the Contactus menu, so the History item is expected there as well as on Home.
        chooseMenuItem(open(Contactus.class), R.id.action_history);
        nextStarted(History.class);
    }
}
