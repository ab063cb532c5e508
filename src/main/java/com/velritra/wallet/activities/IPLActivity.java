/*
 * Fetches a match schedule for the stored register and unique ids, turns each entry into an
 * AppState holding its two teams, and draws one row per match with a radio pair for picking a
 * side. loadSchedule posts the request, and its callback fills matches with 1-based positions
 * before calling renderMatches, which inflates the rows and wires the row listeners and the submit
 * button. Picks wait in the selectionsOne and selectionsTwo fields until submit. submitSelection
 * then posts them and, on a true Status, empties both arrays and reloads the schedule. Both
 * requests run asynchronously through Retrofit, and their calls are kept in fields so that onStop
 * can cancel them.
 */
package com.velritra.wallet.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velritra.wallet.R;
import com.velritra.wallet.dialogs.GeneralDialog;
import com.velritra.wallet.dialogs.ServerErrorDialog;
import com.velritra.wallet.customfonts.MyTextView_lato_bold;
import com.velritra.wallet.customfonts.MyTextView_lato_regular;
import com.velritra.wallet.model.AppState;
import com.velritra.wallet.model.Preferences;
import com.velritra.wallet.model.UserSession;
import com.velritra.wallet.retrofit.ApiFactory;
import com.velritra.wallet.retrofit.ApiInterface;
import com.velritra.wallet.utils.DateFormatter;
import com.velritra.wallet.utils.MyRadioGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPLActivity extends AppCompatActivity {
    private ApiInterface api;
    AppCompatActivity activity;
    ProgressBar progressBar;
    private Toolbar toolbar;
    SharedPreferences prefs;
    LinearLayout listLayout;
    RelativeLayout parentLayout;
    /**
     * Parsed schedule in server order, cleared at the start of each load and again when a success
     * response is parsed.
     */
    List<AppState> matches = new ArrayList<>();
    /**
     * Running count while parsing, used to give each match its 1-based position; reset for every
     * success response.
     */
    int matchCount = 0;
    /**
     * Pick for the match at position 1, as a JSON array of at most one TeamId/MatchId object;
     * replaced on each pick and emptied after a successful submit.
     */
    JSONArray selectionsOne = new JSONArray();
    /**
     * Pick for the match at position 2, held the same way as selectionsOne.
     */
    JSONArray selectionsTwo = new JSONArray();
    AppCompatButton submitButton;

    MyTextView_lato_regular errorText;
    MyTextView_lato_bold descriptionText;

    /**
     * Both calls are kept so that onStop can cancel a request still in flight.
     */
    Call<JsonObject> scheduleCall;
    Call<JsonObject> submitCall;


    /**
     * Shows a GeneralDialog with an OK button in an untitled, transparent window; it is skipped
     * once the activity is finishing, so a late callback does not try to show it.
     */
    private void showErrorDialog(String message) {
        GeneralDialog dialog = new GeneralDialog(activity, message, getString(R.string.ok), 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the server error dialog with the message, the status code as text and a title; every
     * call in this class passes null for the title.
     */
    private void showServerErrorDialog(String message, String errorCode, String title) {
        ServerErrorDialog dialog = new ServerErrorDialog(activity, message, errorCode, title);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Like showErrorDialog, but neither back nor an outside tap dismisses it; used only when the
     * schedule response has a false Status.
     */
    private void showNonCancelableDialog(String message) {
        GeneralDialog dialog = new GeneralDialog(activity, message, getString(R.string.ok), 1, 1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Rebuilds the list from matches. Removing all rows first keeps a reload from stacking rows
     * twice. The submit listener is set only when there is at least one match, and the progress
     * bar shown at the start is hidden at the end in both cases.
     */
    private void renderMatches() {
        showProgress();
        listLayout.removeAllViews();
        if (matches.size() > 0) {
            for (int i = 0; i < matches.size(); i++) {
                final AppState match = matches.get(i);
                View rowView = getLayoutInflater().inflate(R.layout.row_ipl, null);
                MyRadioGroup radioGroup = (MyRadioGroup) rowView.findViewById(R.id.radioGroup);
                RadioButton teamOneButton = (RadioButton) rowView.findViewById(R.id.radioTeamOneButton);
                RadioButton teamTwoButton = (RadioButton) rowView.findViewById(R.id.radioTeamTwoButton);
                MyTextView_lato_bold matchName = (MyTextView_lato_bold) rowView.findViewById(R.id.match_name);
                MyTextView_lato_bold matchTime = (MyTextView_lato_bold) rowView.findViewById(R.id.match_time);
                ImageView teamOneIcon = (ImageView) rowView.findViewById(R.id.teama_logo);
                ImageView teamTwoIcon = (ImageView) rowView.findViewById(R.id.teamb_logo);


                // The first team is drawn from getFirstTeam() and the second from getSecondTeam();
                // both halves of a row must keep to that pairing for icons, labels, checks and
                // tags.
                Picasso.get().load(match.getFirstTeam().getIcon()).placeholder(R.drawable.noteam).into(teamOneIcon);
                Picasso.get().load(match.getSecondTeam().getIcon()).placeholder(R.drawable.noteam).into(teamTwoIcon);
                // StartTime is kept as the server's string and is only formatted here for display.
                matchTime.setText(DateFormatter.formatDate(match.getStartTime()));
                matchName.setText(match.getMatchName());
                // A closed match keeps both buttons disabled, but they are still labelled and
                // checked below, so an earlier pick stays visible.
                if (match.isClosed()) {
                    teamOneButton.setEnabled(false);
                    teamTwoButton.setEnabled(false);
                }
                // Buttons show the short team codes, while the full names are parsed but not shown
                // in the row.
                teamOneButton.setText(match.getFirstTeam().getCode());
                teamTwoButton.setText(match.getSecondTeam().getCode());


                // SelectTeam from the server pre-checks the saved pick, so after a reload the row
                // shows what was sent.
                teamOneButton.setChecked(match.getFirstTeam().isSelected());
                teamTwoButton.setChecked(match.getSecondTeam().isSelected());

                // Each button's tag is its team id, which the group listener reads back and casts
                // to int, so the tag must stay an Integer.
                teamOneButton.setTag(match.getFirstTeam().getTeamId());
                teamTwoButton.setTag(match.getSecondTeam().getTeamId());

                // Only the first two listed matches record a selection, each in its own array
                radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(MyRadioGroup myRadioGroup, int checkedId) {
                        // checkedId is the button just checked in this row's group. Looking it up
                        // on the group keeps the search inside the row, since every row reuses the
                        // same button ids.
                        RadioButton selectedRadioButton = (RadioButton) myRadioGroup.findViewById(checkedId);
                        int teamId = (int) selectedRadioButton.getTag();
                        // The position is the 1-based one set while parsing, so a match at
                        // position 3 or later never records a pick. Each pick replaces its array
                        // with a fresh one-element array rather than adding to it.
                        if (match.getPosition() == 1) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("TeamId", teamId);
                                jsonObject.put("MatchId", match.getMatchId());
                            } catch (JSONException e) {
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);
                            // Worked case: tapping team 7 on match 12 at position 1 leaves
                            // selectionsOne as [{"TeamId":7,"MatchId":12}].
                            selectionsOne = jsonArray;
                        } else if (match.getPosition() == 2) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("TeamId", teamId);
                                jsonObject.put("MatchId", match.getMatchId());
                            } catch (JSONException e) {
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);
                            selectionsTwo = jsonArray;
                        }
                    }
                });


                listLayout.addView(rowView);
            }
            // The listener reads the selection fields only when tapped, so it sees the latest
            // picks even though it is set at render time.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The first match's pick is appended to a copy of selectionsTwo, which is
                        // then sent. With picks on both matches the request carries two entries,
                        // and a second tap sends the same picks again.
                        if (selectionsOne.length() > 0) {
                            JSONArray selectedTeams = new JSONArray(selectionsTwo.toString());
                            for (int i = 0; i < selectionsOne.length(); i++) {
                                JSONObject object = selectionsOne.getJSONObject(i);
                                selectedTeams.put(object);
                            }
                            // Example: team 7 picked on match 12 first and team 3 on match 15
                            // second give SelectedTeams [{3,15},{7,12}], with the second match's
                            // entry first.
                            submitSelection(selectedTeams);
                        } else if (selectionsTwo.length() > 0) {
                            submitSelection(selectionsTwo);
                        } else {
                            Toast.makeText(activity, "Pleae select team", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }
        hideProgress();
    }

    /**
     * Posts RegisterId and UniqueId from the MyReward preferences to the schedule endpoint,
     * sending 0 and an empty string when they are unset. The parent layout is disabled until a
     * response arrives, and the description stays hidden until a success response shows it.
     */
    private void loadSchedule() {
        matches.clear();
        showProgress();
        descriptionText.setVisibility(View.GONE);
        parentLayout.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            jsonObject.put("UniqueId", prefs.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = null;
        try {
            // The request carries the JSON text with the UTF-8 JSON media type.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(String.valueOf(jsonObject)).toString());
        } catch (JSONException e) {
        }
        scheduleCall = api.MatchSchedule(body);
        scheduleCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                parentLayout.setEnabled(true);
                // Status codes are compared against integer resources, so SUCCESS and SERVER_404
                // take their values from R.integer.
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    descriptionText.setVisibility(View.VISIBLE);
                    response.body().toString();
                    Gson gson = new Gson();
                    // Gson writes the response tree back to text so that it can be walked with
                    // org.json.
                    String stringFull = gson.toJson(response.body().getAsJsonObject());
                    try {
                        // Reset here as well as at the start of the load, so matches and
                        // matchCount begin empty for this response's list.
                        matches.clear();
                        matchCount = 0;
                        JSONObject obj = new JSONObject(stringFull);
                        boolean status = obj.getBoolean("Status");
                        if (status) {
                            // A true SelectAll hides the submit button, so no picks can be sent
                            // from the screen.
                            if (obj.getBoolean("SelectAll")) {
                                submitButton.setVisibility(View.GONE);
                            } else {
                                submitButton.setVisibility(View.VISIBLE);
                            }
                            descriptionText.setText(obj.getString("Description"));
                            JSONArray jsonArray = obj.getJSONArray("MatchSchedulesList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject matchObject = jsonArray.getJSONObject(i);
                                AppState matchObj = new AppState();
                                matchObj.setMatchName(matchObject.getString("MatchName"));
                                matchObj.setStartTime(matchObject.getString("StartTime"));
                                matchObj.setMatchId(matchObject.getInt("MatchId"));
                                // A true MatchStatus marks the match as closed, and renderMatches
                                // turns that into disabled buttons.
                                matchObj.setClosed(matchObject.getBoolean("MatchStatus"));
                                JSONObject firstTeamObject = matchObject.getJSONObject("FirstTeam");
                                UserSession firstTeamObj = new UserSession();

                                firstTeamObj.setTeamId(firstTeamObject.getInt("TeamId"));
                                firstTeamObj.setName(firstTeamObject.getString("Name"));
                                firstTeamObj.setCode(firstTeamObject.getString("Code"));
                                firstTeamObj.setIcon(firstTeamObject.getString("Icon"));
                                firstTeamObj.setSelected(firstTeamObject.getBoolean("SelectTeam"));
                                JSONObject secondTeamObject = matchObject.getJSONObject("SecondTeam");
                                Preferences secondTeamObj = new Preferences();
                                secondTeamObj.setTeamId(secondTeamObject.getInt("TeamId"));
                                secondTeamObj.setName(secondTeamObject.getString("Name"));
                                secondTeamObj.setCode(secondTeamObject.getString("Code"));
                                secondTeamObj.setIcon(secondTeamObject.getString("Icon"));
                                secondTeamObj.setSelected(secondTeamObject.getBoolean("SelectTeam"));

                                matchObj.setFirstTeam(firstTeamObj);
                                matchObj.setSecondTeam(secondTeamObj);
                                matchCount = matchCount + 1;
                                // For example, the third parsed entry gets position 3 and so is
                                // ignored by the selection listener.
                                matchObj.setPosition(matchCount);
                                matches.add(matchObj);
                            }
                            // A true Status with an empty list shows the server's Message in
                            // errorText instead of rows.
                            if (matches.size() > 0) {
                                errorText.setVisibility(View.GONE);
                                renderMatches();
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(obj.getString("Message"));
                            }
                        } else {
                            showNonCancelableDialog(obj.getString("Message"));
                        }

                    } catch (Exception e) {
                    }
                    hideProgress();
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideProgress();
                    showServerErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideProgress();
                    // Other codes show the Message from the JSON error body; if that body can't be
                    // read or parsed, the common error dialog is shown instead.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        showServerErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception e) {
                        showErrorDialog(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showErrorDialog(getString(R.string.common_error));
            }
        });
    }

    /**
     * Posts RegisterId, the selected teams and UniqueId to the submit endpoint, with the parent
     * layout disabled while it waits. A true Status empties both selection arrays and reloads the
     * schedule, which redraws the rows with the server's saved picks. A false Status shows the
     * server's Message instead.
     */
    private void submitSelection(JSONArray selectedTeams) {
        parentLayout.setEnabled(false);
        showProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegisterId", prefs.getInt("RegisterId", 0));
            jsonObject.put("SelectedTeams", selectedTeams);
            jsonObject.put("UniqueId", prefs.getString("UniqueId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = null;
        try {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(String.valueOf(jsonObject)).toString());
        } catch (JSONException e) {
        }
        submitCall = api.MatchSubmit(body);
        submitCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == getResources().getInteger(R.integer.SUCCESS)) {
                    response.body().toString();
                    Gson gson = new Gson();
                    String stringFull = gson.toJson(response.body().getAsJsonObject());
                    try {
                        JSONObject obj = new JSONObject(stringFull);
                        boolean status = obj.getBoolean("Status");
                        if (status) {
                            // Fresh arrays here keep picks made before the reload from being sent
                            // again with a later submit.
                            selectionsOne = new JSONArray();
                            selectionsTwo = new JSONArray();
                            loadSchedule();
                        } else {
                            showErrorDialog(obj.getString("Message"));
                        }
                    } catch (Exception e) {
                    }
                    hideProgress();
                    parentLayout.setEnabled(true);
                } else if (response.code() == getResources().getInteger(R.integer.SERVER_404)) {
                    hideProgress();
                    showServerErrorDialog(getString(R.string.common_error), String.valueOf(getResources().getInteger(R.integer.SERVER_404)), null);
                } else {
                    hideProgress();
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        showServerErrorDialog(jObjError.getString("Message"), String.valueOf(response.code()), null);
                    } catch (Exception e) {
                        showErrorDialog(getString(R.string.common_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showErrorDialog(getString(R.string.common_error));
            }
        });
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Binds the views, sets up the toolbar with an up arrow that acts as back, and applies the
     * Lato font to the submit button. Only then does it start the first schedule load, because
     * loadSchedule needs prefs, api and the views already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipl);
        activity = this;
        // MyReward is the same preference file the other activities here read and write; it
        // supplies RegisterId and UniqueId.
        prefs = getSharedPreferences("MyReward", MODE_PRIVATE);
        api = ApiFactory.createApi(activity);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        progressBar = (ProgressBar) findViewById(R.id.pbar);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

        submitButton = (AppCompatButton) findViewById(R.id.submit_btn);
        errorText = (MyTextView_lato_regular) findViewById(R.id.error_tx);
        descriptionText = (MyTextView_lato_bold) findViewById(R.id.discription_tx);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        MyTextView_lato_bold toolbarTitle = (MyTextView_lato_bold) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.ipl));


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submitButton.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Lato-Regular.ttf"));


        loadSchedule();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The submit call is only considered when no schedule call exists
        if (scheduleCall != null) {
            // isExecuted is true once a call has been enqueued. Cancelling a call that is still
            // pending makes Retrofit deliver onFailure rather than onResponse.
            if (scheduleCall.isExecuted()) {
                scheduleCall.cancel();
            }
        } else if (submitCall != null && submitCall.isExecuted()) {
            submitCall.cancel();
        }
    }
}
