/*
 * Runs a timed four-option quiz whose questions, timer length, interstitial odds and ad unit ids
 * come from one encrypted server request, then sends the number of correct answers to a second
 * endpoint. onCreate reads caller identifiers from the launching Intent, starts loadQuestions, and
 * wires each option tap to a selectOption method and the next button to showInterstitialOrNext.
 * The option methods, nextQuestion and the countdown timer coordinate through the fields answered,
 * canAnswer, answerSelected, timerRunning and phase. Once the last question has been answered, a
 * score dialog leads to submitScore. A successful submit opens an activity in another installed
 * package, and onActivityResult then shows the reward message. Banner and interstitial click times
 * are saved in preferences, and the interstitial click time gates later interstitials.
 */
package fc.info.appdata;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.b.a.a.StyledToast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velritra.wallet.R;
import com.velritra.wallet.aes.Crypto;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.customfonts.MyButton_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_medium;
import com.velritra.wallet.retrofit.ActionApiFactory;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizActivity extends AppCompatActivity {

    /**
     * The activity itself, kept for the API factories, Crypto calls, dialogs and toasts.
     */
    AppCompatActivity context;
    ScrollView scrollView;
    ProgressBar progressBar;
    RelativeLayout mainLayout;
    LinearLayout adContainer;
    AdView bannerAd;
    ImageView overlayImage;
    /**
     * Set false only in onCreate and set true on pause, stop or destroy; while it is true,
     * showInterstitialOrNext never shows an interstitial.
     */
    boolean stopped;
    String bannerAdId;
    String interstitialAdId;

    MyTextView_lato_bold toolbarTitle;
    /**
     * listService fetches the question list in loadQuestions; pointService posts the score in
     * submitScore.
     */
    private ApiInterface listService,pointService;
    /**
     * The most recent network call, either the question list or the score submit. onBackPressed
     * reads it together with requestPending so that back is ignored while that call is still in
     * flight.
     */
    Call<String> call;
    /**
     * Set true just before each enqueue and set false at the start of both callbacks.
     */
    boolean requestPending;

    MyTextView_lato_bold questionText;
    MyTextView_lato_medium option1Text;
    MyTextView_lato_medium option2Text;
    MyTextView_lato_medium option3Text;
    MyTextView_lato_medium option4Text;
    ImageView quizImage;
    LinearLayout optionALayout;
    LinearLayout optionBLayout;
    LinearLayout optionCLayout;
    LinearLayout optionDLayout;
    MyTextView_lato_medium labelA;
    MyTextView_lato_medium labelB;
    MyTextView_lato_medium labelC;
    MyTextView_lato_medium labelD;
    /**
     * Taken from the server's "Random" value. An interstitial is shown on roughly one next-button
     * press in randomLimit, so it must be at least 1 for Random.nextInt to accept it.
     */
    int randomLimit;
    /**
     * Copied from correctCount only once the last question has passed, and posted by submitScore.
     */
    int score;
    ImageView nextButton;
    /**
     * Reset to true for each new question and set false after the options have been coloured for
     * that question.
     */
    boolean canAnswer = true;
    /**
     * Becomes true on the first option tap for a question, so later taps cannot change the
     * colouring or add to correctCount again. It is reset in nextQuestion and forced true once the
     * quiz ends.
     */
    boolean answered = false;
    /**
     * Set by every option tap, including repeats. nextQuestion refuses to advance while it is
     * false.
     */
    boolean answerSelected = false;
    /**
     * True from the first timer tick until onFinish. While it is true, the next button shows a
     * wait toast instead of advancing.
     */
    boolean timerRunning = false;
    /**
     * Starts at 0. showInterstitialOrNext sets it to 1, and nextQuestion acts only when it is 1.
     */
    int phase = 0;
    private InterstitialAd interstitialAd;
    /**
     * Zero-based position of the shown question in questions. It can reach questions.size(), which
     * marks the end of the quiz.
     */
    int questionIndex = 0;
    int correctCount = 0;
    TextView timerText;
    CountDownTimer countDownTimer;
    /**
     * Per-question countdown length in milliseconds, as sent in the server's "Timer" field and
     * passed to each new CountDownTimer.
     */
    long timerMillis;
    /**
     * Static and replaced with a new list at the start of each loadQuestions call, so it holds the
     * question set of the most recently created quiz.
     */
    public static ArrayList<QuizQuestion> questions;
    SharedPreferences adPrefs;
    /**
     * Milliseconds since the stored click time. If the preference is missing, the default "0"
     * makes the value equal to the current epoch time.
     */
    long bannerElapsed;
    long interstitialElapsed;
    StyledToast waitToast;

    /**
     * Caller identifiers. They are zero or empty unless the launching Intent carries them, and the
     * companion package is installed.
     */
    int groupId, registerId, deviceId, offerId;
    String countryCode, uniqueId;

    /**
     * Supplies the AppUniqueId and AppId sent with the question request.
     */
    SharedPreferences rewardPrefs;
    /**
     * Server message kept from a successful submit and shown after the companion activity returns
     * its result.
     */
    String rewardMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_quiz);


        // Cleared here because the lifecycle callbacks only ever set it to true.
        stopped = false;

        adPrefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);

        rewardPrefs = getSharedPreferences("MyReward", MODE_PRIVATE);

        context = this;
        listService = ActionApiFactory.createActionApi(context);

        pointService = ApiFactory.createApi(context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // The progress bar stays up, and the quiz layout stays hidden, until the question response
        // arrives or an error dialog replaces them.
        progressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        // The extras are read only when the companion package exists. Otherwise the identifiers
        // fall back to zero and empty strings, and the quiz still runs with those values.
        if (isPackageInstalled("com.velritra.wallet")) {

            Intent intent = getIntent();
            // Only the presence of "RegisterId" is checked. If it is present, missing companion
            // extras come back as 0 for ints and null for strings.
            if (intent.hasExtra("RegisterId")) {
                registerId = intent.getIntExtra("RegisterId", 0);
                deviceId = intent.getIntExtra("DeviceId", 0);
                uniqueId = intent.getStringExtra("UniqueId");
                offerId = intent.getIntExtra("OfferId", 0);
                groupId = intent.getIntExtra("GroupId", 0);
                countryCode = intent.getStringExtra("CountryCode");
            } else {
                registerId = 0;
                deviceId = 0;
                offerId = 0;
                uniqueId = "";
                groupId = 0;
                countryCode = "";
            }
        } else {
            registerId = 0;
            deviceId = 0;
            offerId = 0;
            uniqueId = "";
            groupId = 0;
            countryCode = "";
        }

        // The request is started before the views below are looked up. This works because the
        // Retrofit callback is delivered later on the main thread, after onCreate has assigned
        // every field.
        loadQuestions();

        adContainer = (LinearLayout) findViewById(R.id.adView);
        overlayImage = (ImageView) findViewById(R.id.img_overlayadview);

        // Stored times are parsed from strings with Long.valueOf, so a missing key gives 0. For
        // example, with the current time at 1,700,000,000,000 ms, the elapsed value equals that
        // number and easily passes the one-day check.
        long lastBannerTime = Long.valueOf(adPrefs.getString("quiz_last_banner_timing", "0"));
        long currentTime = System.currentTimeMillis();
        bannerElapsed = currentTime - lastBannerTime;

        // Only interstitialElapsed is read later, by the day check in showInterstitialOrNext.
        long lastInterstitialTime = Long.valueOf(adPrefs.getString("quiz_last_interstial_timing", "0"));
        long currentTime1 = System.currentTimeMillis();
        interstitialElapsed = currentTime1 - lastInterstitialTime;

        toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        questionText = (MyTextView_lato_bold) findViewById(R.id.textViewtest1);
        option1Text = (MyTextView_lato_medium) findViewById(R.id.txt_option1);
        option2Text = (MyTextView_lato_medium) findViewById(R.id.txt_option2);
        option3Text = (MyTextView_lato_medium) findViewById(R.id.txt_option3);
        option4Text = (MyTextView_lato_medium) findViewById(R.id.txt_option4);
        timerText = (TextView) findViewById(R.id.txt_time);
        labelA = (MyTextView_lato_medium) findViewById(R.id.txt_A);
        labelB = (MyTextView_lato_medium) findViewById(R.id.txt_B);
        labelC = (MyTextView_lato_medium) findViewById(R.id.txt_C);
        labelD = (MyTextView_lato_medium) findViewById(R.id.txt_D);
        optionALayout = (LinearLayout) findViewById(R.id.a_layout);
        optionBLayout = (LinearLayout) findViewById(R.id.b_layout);
        optionCLayout = (LinearLayout) findViewById(R.id.c_layout);
        optionDLayout = (LinearLayout) findViewById(R.id.d_layout);
        quizImage = (ImageView) findViewById(R.id.img_quiz);
        nextButton = (ImageView) findViewById(R.id.imgnextque);
        nextButton.setVisibility(ImageView.VISIBLE);
        
        // The countdown text uses a font loaded from the app's assets folder; the load throws if
        // fonts/digital-7.ttf is absent.
        timerText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf"));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next button works only once the countdown has finished, so every question
                // stays on screen for at least timerMillis.
                if (!timerRunning) {
                    showInterstitialOrNext();
                } else {
                    showWaitToast();
                }
            }
        });

        // Each option's text view forwards to its own select method; options A to D match answer
        // numbers 1 to 4.
        option1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption1();
            }
        });

        option2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption2();
            }
        });

        option3Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectOption3();
            }
        });

        option4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption4();
            }
        });

        // The empty listener makes the overlay clickable, so it consumes taps on it instead of
        // passing them to the views beneath.
        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The overlay is shown from the start as well as after a banner click.
        overlayImage.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        stopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each of pause, stop and destroy marks the activity as stopped, so an interstitial cannot
        // open over a screen that has gone to the background.
        stopped = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only when a call has been executed and its callback has not yet
        // cleared requestPending; otherwise normal back handling runs.
        if (call != null && call.isExecuted() && requestPending) {
            //Do nothing
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles a tap on option A (answer number 1). On the first tap for a question it counts a
     * correct answer and colours the options: the correct one gets the right background, a wrongly
     * chosen one gets the wrong background, and the rest get the base background. Later taps only
     * set answerSelected.
     */
    private void selectOption1() {

        // Set even on repeat taps, so nextQuestion can tell that the user responded.
        answerSelected = true;
        // Guards against a second tap changing the colours or counting twice.
        if (!answered) {

            answered = true;
            // The stored answer is a number from 1 to 4 naming the correct option.
            if (questions.get(questionIndex).getAnswer() == 1) {

                // The count increases before canAnswer is checked, so a correct tap counts even on
                // the branch that returns without recolouring.
                correctCount++;
                if (canAnswer) {
                    optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                    optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                } else {
                    return;
                }
            } else {
                // For a wrong pick the branch below whose number matches the stored answer marks
                // that option right and A wrong. An answer outside 1 to 4 leaves the colours
                // unchanged.
                if (canAnswer) {
                    if (questions.get(questionIndex).getAnswer() == 2) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 3) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 4) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                    }

                } else {
                    return;
                }
            }
            // Reached only after the options have been coloured. It stays false until nextQuestion
            // resets it for the next question.
            canAnswer = false;

        }

    }

    /**
     * Same handling as selectOption1, for option B (answer number 2). A wrong pick marks B wrong
     * and the option whose number equals the stored answer right.
     */
    private void selectOption2() {
        answerSelected = true;
        if (!answered) {

            answered = true;
            if (questions.get(questionIndex).getAnswer() == 2) {
                correctCount++;
                if (canAnswer) {
                    optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                    optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                } else {
                    return;
                }
            } else {
                if (canAnswer) {
                    if (questions.get(questionIndex).getAnswer() == 1) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 3) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 4) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                    }

                } else {
                    return;
                }
            }
            canAnswer = false;
        }
    }

    /**
     * Same handling as selectOption1, for option C (answer number 3). A wrong pick marks C wrong
     * and the correct option right.
     */
    private void selectOption3() {
        answerSelected = true;
        if (!answered) {

            answered = true;
            if (questions.get(questionIndex).getAnswer() == 3) {
                correctCount++;
                if (canAnswer) {
                    optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                    optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                } else {
                    return;
                }
            } else {
                if (canAnswer) {
                    if (questions.get(questionIndex).getAnswer() == 2) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 1) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 4) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                    }

                } else {
                    return;
                }
            }
            canAnswer = false;
        }
    }

    /**
     * Same handling as selectOption1, for option D (answer number 4). A wrong pick marks D wrong
     * and the correct option right.
     */
    private void selectOption4() {
        answerSelected = true;
        if (!answered) {

            answered = true;
            if (questions.get(questionIndex).getAnswer() == 4) {
                correctCount++;
                if (canAnswer) {
                    optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                } else {
                    return;
                }
            } else {
                if (canAnswer) {
                    if (questions.get(questionIndex).getAnswer() == 2) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 3) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                    }

                    if (questions.get(questionIndex).getAnswer() == 1) {
                        optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_right_option_base));
                        optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                        optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_wrong_option_base));
                    }

                } else {
                    return;
                }
            }
            canAnswer = false;
        }
    }

    /**
     * Runs when the next button is pressed after the timer has ended. It either shows an
     * interstitial, whose onAdClosed listener then calls nextQuestion, or calls nextQuestion
     * directly.
     */
    private void showInterstitialOrNext() {

        // Must be set before nextQuestion runs, including the call made from the interstitial's
        // close listener, because nextQuestion does nothing while phase is 0.
        phase = 1;
        nextButton.setVisibility(ImageView.VISIBLE);

        // Interstitial is shown at random, only if the last ad click is more than a day old
        if (interstitialAd != null && interstitialAd.isLoaded() && !stopped) {

            // Draws a whole number from 1 to randomLimit. For example, with randomLimit 4,
            // nextInt(4) gives 0 to 3, and adding 1 gives 1 to 4.
            int randomValue = 1 + (new Random().nextInt(randomLimit - 1 + 1));

            // The interstitial needs both the top draw, for example 4 out of 1 to 4, and
            // interstitialElapsed above 86,400,000 ms, which is 24 × 60 × 60 × 1000.
            if (randomValue == randomLimit && interstitialElapsed > 86400000) {
                interstitialAd.show();
                // Returns without advancing; the question changes only when the ad is closed.
                return;

            } else {
                nextQuestion();
            }
        } else {
            nextQuestion();
        }
    }

    /**
     * Builds a new centred warning toast on each call, telling the user to wait until the
     * countdown ends.
     */
    private void showWaitToast() {

        waitToast = new StyledToast(context);
        waitToast.setPosition(StyledToast.CENTER);
        waitToast.setDuration(StyledToast.SHORT);
        waitToast.setIcon(0);
        waitToast.show(getString(R.string.wait_till_time), StyledToast.WARNING);

    }

    /**
     * Posts an encrypted JSON request with the group, app id and country. On success it parses the
     * decrypted response into questions, starts the timer, shows question 0, scrolls the view and
     * loads both ads. Every failure path hides the progress bar and shows a non-cancelable dialog.
     */
    private void loadQuestions() {
        // The static list is replaced before the request, so questions are only added once the
        // response is parsed.
        QuizActivity.questions = new ArrayList<>();


        // JSON put calls cannot fail for these keys and types, so the catch blocks only print
        // stack traces.
        JSONObject json = new JSONObject();
        try {
            json.put("GroupId", groupId);
            json.put("AppUniqueId", rewardPrefs.getString("AppUniqueId",""));
            json.put("Id", rewardPrefs.getInt("AppId",0));
            json.put("CountryCode", countryCode);


        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        RequestBody body = null;

        try {
            // The JSON string is encrypted with Crypto and sent as a plain-text body. If
            // encryption throws, the exception is swallowed and body stays null.
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(json.toString(), context));
        } catch (Exception e) {

        }

        // requestPending is set before enqueue, so onBackPressed blocks back until one of the
        // callbacks clears it.
        call = listService.List(body);
        requestPending = true;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                // Cleared first so back works again whatever the outcome.
                requestPending = false;
                // Success is decided by comparing the HTTP status with an integer resource, not
                // with Retrofit's isSuccessful.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {

                    String strResponse = response.body().toString();
                    JSONObject jObjectLogin = null;

                    try {
                        // A decrypt or parse failure is swallowed, leaving jObjectLogin null. The
                        // getBoolean call below then throws, and the catch block shows the generic
                        // error dialog.
                        jObjectLogin = new JSONObject(Crypto.decrypt(strResponse, context));
                    } catch (Exception e) {

                    }
                    try {

                        // Status false shows the server's Message; true fills the quiz.
                        Boolean status = jObjectLogin.getBoolean("Status");


                        if (status) {
                            // The response supplies the countdown length, the interstitial odds
                            // and both ad unit ids, along with the questions themselves.
                            Long timer = jObjectLogin.getLong("Timer");
                            Integer random = jObjectLogin.getInt("Random");
                            timerMillis = timer;
                            randomLimit = random;
                            // Any missing key or wrong type in the array throws, and the catch
                            // below shows the generic error dialog instead of a partial quiz.
                            JSONArray questionArray = jObjectLogin.getJSONArray("QuizResponses");
                            bannerAdId = jObjectLogin.getString("Banner");
                            interstitialAdId = jObjectLogin.getString("Interstitial");
                            // Each entry becomes one QuizQuestion, kept in server order. Type and
                            // QuizStatus are stored but not read anywhere else in this activity.
                            for (int i = 0; i < questionArray.length(); i++) {
                                JSONObject question = questionArray.getJSONObject(i);
                                Integer id = question.getInt("Id");
                                String title = question.getString("Title");
                                String image = question.getString("Image");
                                String optionA = question.getString("AnswerOne");
                                String optionB = question.getString("AnswerTwo");
                                String optionC = question.getString("AnswerThree");
                                String optionD = question.getString("AnswerFour");
                                Integer answer = question.getInt("Answer");
                                Integer point = question.getInt("Type");
                                Boolean quizStatus = question.getBoolean("QuizStatus");

                                QuizQuestion quiz = new QuizQuestion();
                                quiz.setId(id);
                                quiz.setTitle(title);
                                quiz.setImage(image);
                                quiz.setAnswerOne(optionA);
                                quiz.setAnswerTwo(optionB);
                                quiz.setAnswerThree(optionC);
                                quiz.setAnswerFour(optionD);
                                quiz.setAnswer(answer);
                                quiz.setType(point);
                                quiz.setQuizStatus(quizStatus);
                                questions.add(quiz);

                            }

                            // The first countdown starts before question 0 is displayed. If
                            // QuizResponses was empty, the questions.get(0) call below throws and
                            // the catch block shows the generic error dialog.
                            startTimer();
                        } else {
                            // The layout is shown behind the dialog so the screen is not left
                            // blank.
                            progressBar.setVisibility(View.INVISIBLE);
                            mainLayout.setVisibility(View.VISIBLE);
                            GeneralDialog errorDialog = new GeneralDialog(QuizActivity.this, "Earn money",
                                    jObjectLogin.getString("Message"), "Okay", 1, 1);
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            errorDialog.setCancelable(false);
                            errorDialog.setCanceledOnTouchOutside(false);
                            if (!isFinishing())
                                errorDialog.show();
                            return;
                        }

                        // questionIndex is still 0 here, so the first question is shown.
                        questionText.setText(questions.get(questionIndex).getTitle());
                        option1Text.setText(questions.get(questionIndex).getAnswerOne());
                        option2Text.setText(questions.get(questionIndex).getAnswerTwo());
                        option3Text.setText(questions.get(questionIndex).getAnswerThree());
                        option4Text.setText(questions.get(questionIndex).getAnswerFour());
                        // An empty image string hides the image view; any other value is loaded by
                        // Picasso as an image location.
                        if (questions.get(questionIndex).getImage().equals("")) {
                            quizImage.setVisibility(View.GONE);
                        } else {
                            quizImage.setVisibility(View.VISIBLE);
                            Picasso.get().load(questions.get(questionIndex).getImage())
                                    .into(quizImage);
                        }


                        progressBar.setVisibility(View.INVISIBLE);
                        mainLayout.setVisibility(View.VISIBLE);
                        // After 100 ms, scrollY is animated from its current value to the
                        // ScrollView's bottom edge over 1.5 s. Each animation frame also posts a
                        // scroll back to the top 100 ms later.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), scrollView.getBottom());
                                animator.setDuration(1500);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int y = (int) animation.getAnimatedValue();
                                        scrollView.scrollTo(0, y);
                                        scrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                                            }
                                        }, 100);
                                    }
                                });
                                animator.start();
                            }
                        }, 100);

                        // Both branches load the banner first, then the interstitial. The order
                        // matters because loadInterstitialAd calls loadAd on bannerAd, which
                        // loadBannerAd creates.
                        if (!bannerAdId.isEmpty()) {
                            loadBannerAd();
                            loadInterstitialAd();
                        } else {
                            bannerAdId = jObjectLogin.getString("Banner");
                            interstitialAdId = jObjectLogin.getString("Interstitial");
                            loadBannerAd();
                            loadInterstitialAd();
                        }


                    } catch (Exception e) {

                        // Reached for decrypt failures, missing keys, an empty question list, or a
                        // problem while loading ads. The quiz layout stays hidden.
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralDialog errorDialog = new GeneralDialog(QuizActivity.this, "Error",
                                "Please try after sometimes..!!", "Okay", 1, 1);
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        errorDialog.setCancelable(false);
                        errorDialog.setCanceledOnTouchOutside(false);
                        if (!isFinishing())
                            errorDialog.show();
                        return;
                    }

                } else {
                    // A non-success HTTP status shows the same generic error dialog.
                    progressBar.setVisibility(View.INVISIBLE);
                    GeneralDialog errorDialog = new GeneralDialog(context, "Error",
                            "Please try after sometimes..!!", "Okay", 1, 1);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    if (!isFinishing())
                        errorDialog.show();
                    return;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // A network or conversion failure clears the pending flag and shows the generic
                // error.
                requestPending = false;
                progressBar.setVisibility(View.INVISIBLE);
                GeneralDialog errorDialog = new GeneralDialog(context, "Error",
                        "Please try after sometimes..!!", "Okay", 1, 1);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                if (!isFinishing())
                    errorDialog.show();
            }
        });
    }

    /**
     * Creates the interstitial, loads it with the same request as the banner, and sets a listener
     * that records ad clicks and advances the quiz when the ad is closed.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdId);

        // The request registers hashed test device ids with the ads SDK.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();

        // Sends a second load for the banner, so bannerAd must already have been created by
        // loadBannerAd.
        bannerAd.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);

        // The listener is attached after loadAd is called, so it is in place well before the ad
        // can be shown and clicked.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {

                // The click time is saved as a decimal string, which is the format onCreate parses
                // with Long.valueOf. commit writes it synchronously.
                String timeStamp = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor medit = adPrefs.edit();
                medit.putString("quiz_last_interstial_timing", timeStamp);
                medit.commit();

                // Ends the process ten seconds after the user left through the ad
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run() {
                        System.exit(0);
                    }
                }, 10000);

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Advances the quiz after the interstitial that showInterstitialOrNext opened
                // instead of advancing. phase is already 1 at this point.
                nextQuestion();
            }

        });
    }

    /**
     * Moves to the next question when phase is 1 and an option has been tapped. It restarts the
     * countdown, resets the answer flags, shows the next question or, after the last one, a score
     * dialog, and repeats the scroll animation.
     */
    private void nextQuestion() {

        // phase is 0 only before the first next-button press, so a call made before then does
        // nothing.
        if (phase == 1) {
            // Without a tap on any option, the question stays in place and a toast asks for an
            // answer.
            if (answerSelected) {

                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollView.getMeasuredHeight();
                        scrollView.getChildAt(0).getHeight();
                    }
                });

                // The old timer is cancelled before a fresh one starts for the next question. At
                // the end of the quiz, the timer started here is cancelled again further down.
                countDownTimer.cancel();
                startTimer();
                answered = false;
                canAnswer = true;
                // For example, with 5 questions, index 3 becomes 4, which is the last question and
                // shows the calculate icon. Index 4 becomes 5, which equals the list size and
                // shows the score dialog.
                questionIndex++;
                // The next button shows the calculate icon on the last question and the next icon
                // on all others.
                if (questionIndex == questions.size() - 1) {
                    nextButton.setImageResource(R.drawable.quiz_ic_calculate);

                } else {
                    nextButton.setImageResource(R.drawable.quiz_next_question);

                }

                // The display branch runs only while the index still points at a question; after
                // the last question it is skipped.
                if (questionIndex < questions.size()) {
                    questionText.setText(questions.get(questionIndex).getTitle());
                    option1Text.setText(questions.get(questionIndex).getAnswerOne());
                    option2Text.setText(questions.get(questionIndex).getAnswerTwo());
                    option3Text.setText(questions.get(questionIndex).getAnswerThree());
                    option4Text.setText(questions.get(questionIndex).getAnswerFour());
                    optionALayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionBLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionCLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    optionDLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.quiz_option_base));
                    if(questions.get(questionIndex).getImage().equals("")){
                        quizImage.setVisibility(View.GONE);
                    }else{
                        quizImage.setVisibility(View.VISIBLE);
                        Picasso.get().load(questions.get(questionIndex).getImage()).into(quizImage);
                    }

                    // Cleared only when a new question is shown, so the user must tap an option
                    // again before advancing.
                    answerSelected = false;
                }

                // The index equals the list size only after the last question has been passed.
                if (questionIndex == (questions.size())) {
                    // Forcing answered true stops further option taps from changing correctCount
                    // after the score is fixed.
                    answered = true;
                    score = correctCount;
                    countDownTimer.cancel();
                    // For example, 3 correct answers out of 5 questions gives "Success ratio :
                    // 3/5".
                    String scoreString = "Success ratio" + " : " + correctCount + "/" + questions.size();
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_general);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    nextButton.setVisibility(ImageView.INVISIBLE);

                    MyTextView_lato_bold title = (MyTextView_lato_bold) dialog.findViewById(R.id.title_dialog);
                    title.setVisibility(View.VISIBLE);
                    title.setText("Score");
                    MyTextView_lato_bold message = (MyTextView_lato_bold) dialog.findViewById(R.id.message);
                    message.setText(scoreString);

                    MyButton_lato_bold btnContinue = (MyButton_lato_bold) dialog.findViewById(R.id.btn_continue);
                    btnContinue.setText("Submit");
                    // The dialog can only be left with its Submit button, which dismisses it and
                    // posts the score.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            submitScore();
                        }
                    });

                }

                // Runs the same scroll animation as the initial load, 100 ms after the view
                // changes.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), scrollView.getBottom());
                        animator.setDuration(1500);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int y = (int) animation.getAnimatedValue();
                                scrollView.scrollTo(0, y);
                                scrollView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                                    }
                                }, 100);
                            }
                        });
                        animator.start();
                    }
                }, 100);


            } else {
                Toast.makeText(this, "Please select answer.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates and starts a CountDownTimer of timerMillis with one-second ticks, storing it in
     * countDownTimer so nextQuestion can cancel it. Its ticks and finish drive timerRunning, which
     * the next button checks.
     */
    public void startTimer() {
        nextButton.setVisibility(ImageView.VISIBLE);

        // A new timer object is created on every call; the caller must cancel the previous one, as
        // nextQuestion does.
        countDownTimer = new CountDownTimer(timerMillis, 1000) {

            public void onFinish() {
                timerText.setText("0");
                timerRunning = false;
                // When time runs out, the button icon is chosen using the same last-question rule
                // as in nextQuestion.
                if (questionIndex == questions.size() - 1) {
                    nextButton.setImageResource(R.drawable.quiz_ic_calculate);

                } else {

                    nextButton.setImageResource(R.drawable.quiz_next_question);
                }
                // The button becomes visible only if an option was tapped. Advancing still depends
                // on answerSelected inside nextQuestion.
                if (answerSelected) {
                    nextButton.setVisibility(ImageView.VISIBLE);
                }
            }

            public void onTick(long millisUntilFinished) {
                timerRunning = true;
                // Shows whole seconds left, rounded down; for example, 14,500 ms remaining shows
                // 14.
                long second = millisUntilFinished / 1000;
                if (second >= 10) {
                    timerText.setText("" + second);
                } else {
                    timerText.setText("" + second);
                }
            }
        }.start();

    }

    /**
     * Posts the final score with the caller identifiers, encrypted the same way as the question
     * request. On success it keeps the server message and opens an activity in the companion
     * package with request code 200. Other outcomes show the server message or the generic error
     * dialog.
     */
    protected void submitScore() {
        progressBar.setVisibility(View.VISIBLE);
        // The package name is sent so the server can tell which app reports the score.
        String packageName = this.getPackageName();
        JSONObject json = new JSONObject();

        try {
            json.put("RegisterId", registerId);
            json.put("DeviceId", deviceId);
            json.put("UniqueId", uniqueId);
            json.put("OfferId", offerId);
            json.put("OfferAction", 6);
            json.put("OfferPackage", packageName);
            // score was set from correctCount when the score dialog was shown, and that dialog is
            // the only place that calls this method.
            json.put("Score", score);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), Crypto.encrypt(json.toString(), context));
        } catch (Exception e) {

        }


        // requestPending is set before enqueue, so back is ignored while the submit is in flight.
        call = pointService.Point(body);
        requestPending = true;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                requestPending = false;
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    String strResponse = response.body().toString();
                    JSONObject jObjectLogin = null;

                    try {
                        jObjectLogin = new JSONObject(Crypto.decrypt(strResponse, context));
                    } catch (Exception e) {

                    }
                    try {
                        // As in loadQuestions, a failed decrypt leaves jObjectLogin null, and the
                        // resulting exception leads to the generic error dialog.
                        Boolean status = jObjectLogin.getBoolean("Status");
                        if (status == true) {
                            // Kept in a field because it is shown only later, in onActivityResult,
                            // after the companion activity returns.
                            rewardMessage = jObjectLogin.getString("Message");
                            progressBar.setVisibility(View.INVISIBLE);

                            // The companion activity is started explicitly by package and class
                            // name. The reply for request code 200 is handled in onActivityResult.
                            if (isPackageInstalled("com.velritra.wallet")) {
                                Intent intent = new Intent();
                                ComponentName cn = new ComponentName("com.velritra.wallet", "com.velritra.wallet.activities.ListUpdateActivity");
                                intent.setComponent(cn);
                                startActivityForResult(intent, 200);
                            } else {
                                Toast.makeText(QuizActivity.this, "Something Wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Status false shows the server's message with the same non-cancelable
                            // dialog style.
                            progressBar.setVisibility(View.INVISIBLE);
                            GeneralDialog errorDialog = new GeneralDialog(QuizActivity.this, "Earn money",
                                    jObjectLogin.getString("Message"), "Okay", 1, 1);
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            errorDialog.setCancelable(false);
                            errorDialog.setCanceledOnTouchOutside(false);
                            if (!isFinishing())
                                errorDialog.show();
                            return;
                        }
                    } catch (Exception e) {

                        // Covers decrypt failures and missing keys in the submit response.
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralDialog errorDialog = new GeneralDialog(QuizActivity.this, "Error",
                                "Please try after sometimes..!!", "Okay", 1, 1);
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        errorDialog.setCancelable(false);
                        errorDialog.setCanceledOnTouchOutside(false);
                        if (!isFinishing())
                            errorDialog.show();
                        return;
                    }

                } else {

                    progressBar.setVisibility(View.INVISIBLE);
                    GeneralDialog errorDialog = new GeneralDialog(context, "Error",
                            "Please try after sometimes..!!", "Okay", 1, 1);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    if (!isFinishing())
                        errorDialog.show();
                    return;
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                requestPending = false;
                progressBar.setVisibility(View.INVISIBLE);
                GeneralDialog errorDialog = new GeneralDialog(context, "Error",
                        "Please try after sometimes..!!", "Okay", 1, 1);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                if (!isFinishing())
                    errorDialog.show();
            }

        });

    }

    /**
     * Checks for the package by asking the PackageManager for its info; a NameNotFoundException
     * means it is not installed.
     */
    private boolean isPackageInstalled(String string) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // Only the success or failure of this call matters; the returned info is not used.
            pm.getPackageInfo(string, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Creates a standard-size banner for bannerAdId, adds it to adContainer and loads it. It must
     * run before loadInterstitialAd, which loads bannerAd again.
     */
    public void loadBannerAd() {

        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(bannerAdId);


        // A new AdView is added on every call, so each call puts one more banner in the container.
        adContainer.addView(bannerAd);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("")
                .build();

        bannerAd.loadAd(adRequest);

        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {
                // After a banner click takes the user out of the app, the overlay is shown over
                // the ad area and consumes taps there.
                overlayImage.setVisibility(View.VISIBLE);

                // Saves the banner click time in the same string format that onCreate parses.
                String timeStamp = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor medit = adPrefs.edit();
                medit.putString("quiz_last_banner_timing", timeStamp);
                medit.commit();

            }

        });
    }

    /**
     * Handles the reply from the companion activity started by submitScore.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reward dialog appears only for request 200 with RESULT_OK, a non-null Intent, and a
        // non-null "Data" extra. The extra's value is not shown; the dialog shows rewardMessage.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String pointMessage = data.getExtras().getString("Data");
                    if (pointMessage != null) {

                        // Shows the message saved from the successful submit response, not
                        // anything returned by the companion activity.
                        GeneralDialog errorDialog = new GeneralDialog(this, "Earn money",
                                rewardMessage, "Okay", 1, 1);
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        errorDialog.setCancelable(false);
                        errorDialog.setCanceledOnTouchOutside(false);
                        if (!isFinishing())
                            errorDialog.show();

                    }
                }
            }
        }
    }

}
