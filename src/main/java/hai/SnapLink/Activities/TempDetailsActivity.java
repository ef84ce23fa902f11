/*
 * Shows and controls one thermostat, or one temperature or humidity auxiliary, picked from
 * TempsListActivity. onCreate copies that list's static SelectedItem, casts it into T or A, and
 * removes the thermostat-only views for an auxiliary before filling the screen through
 * refreshData. Setpoint buttons change the object's field and its text at once, then post a send
 * to the controller that runs 1000 ms later; each press first cancels the pending send, so a quick
 * burst of presses ends in a single command. Mode and fan buttons send right away, while Hold is
 * on they only show a toast, and ObjectReceived repaints from SelectedItem on the UI thread after
 * onResume has registered this activity as listener.
 */
package hai.SnapLink.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hai.SnapLink.Controller.Auxiliary;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuTempFormat;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuZoneType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Thermostat;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;
import hai.SnapLink.Utilities;

/**
 * Detail and control screen for a thermostat or auxiliary object.
 */
public class TempDetailsActivity extends Activity implements ObjectListener {

    /**
     * Controller shared with the main menu; its TempFormat picks the temperature step and text,
     * and its Connection carries every command this screen sends.
     */
    public Controller C;
    /**
     * Used for the 30 ms pulse that each handled button press gives, including presses that only
     * end in the hold toast.
     */
    public Vibrator vibe;
    /**
     * Static copy of the list screen's selection, read by every handler and by the delayed send
     * Runnables.
     */
    public static HAIObject SelectedItem;
    public int SelectedIndex = -1;

    /**
     * Only one of T and A is set, by the cast matching SelectedItem.ObjectType; the other stays
     * null, so thermostat-only handlers must never run for an auxiliary.
     */
    public Thermostat T;
    public Auxiliary A;


    /**
     * Built with no Looper argument while the activity is created, so it posts to the main thread
     * and the delayed sends run there.
     */
    Handler handler = new Handler();
    /**
     * Holds the most recently posted setpoint send, in one field shared by all setpoint buttons,
     * so removeCallbacks can cancel it before a new one is posted.
     */
    Runnable buttonDelay;


    /**
     * Builds the screen for the selected object; the casts into T or A must come before
     * refreshData, which reads those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thermostat_page);
        // Needs the main menu to have created the controller before this screen opens.
        C = MainMenuActivity.ControllerList.CC;
        // TempsListActivity sets its SelectedItem in onListItemClick just before starting this
        // activity, so it is non-null here.
        this.setTitle(TempsListActivity.SelectedItem.getName());
        SelectedItem = TempsListActivity.SelectedItem;
        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);


        if(C.TempFormat == enuTempFormat.F){

            // Adjust the margins so the temperature display stays centered
            int dpValue = 30; // margin in dips
            float d = this.getResources().getDisplayMetrics().density;
            // Converts dips to pixels; with a display density of 2.0, 30 dips give a 60 pixel
            // margin on both sides.
            int margin = (int)(dpValue * d); // margin in pixels

            RelativeLayout thermoStatus = (RelativeLayout)findViewById(R.id.thermoStatus);
            // The two -2 values are WRAP_CONTENT; these new params replace the ones from the
            // layout file, so the horizontal centering rule added below is the only rule left on
            // the view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.setMargins(margin, 0, margin, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            thermoStatus.setLayoutParams(params);
            thermoStatus.requestLayout();
        }


        // An auxiliary keeps the current value and the two setpoint texts; its Type picks humidity
        // or temperature labels and formatting.
        if (SelectedItem.ObjectType == enuObjectType.Auxiliary) {

            // Common through both types of auxiliary templates
            A = (Auxiliary)SelectedItem;

            if(A.Type == enuZoneType.Humidity){
                TextView thermostatLabel = (TextView)findViewById(R.id.thermostatLabel);
                thermostatLabel.setText("Current\nHumidity\n");
            }
            else{
                TextView thermostatLabel = (TextView)findViewById(R.id.thermostatLabel);
                thermostatLabel.setText("Current\nTemp\n");
            }

            // Hide thermostat controls
            View thermoControls = findViewById(R.id.thermoControls);
            ((ViewManager) thermoControls.getParent()).removeView(thermoControls);
            // removeView takes each view out of the hierarchy, so findViewById for these ids
            // returns null from now on; refreshData's auxiliary branch never looks them up.
            View modeStatus = findViewById(R.id.modeStatus);
            ((ViewManager) modeStatus.getParent()).removeView(modeStatus);
            View holdStatus = findViewById(R.id.holdStatus);
            ((ViewManager) holdStatus.getParent()).removeView(holdStatus);
            View fanStatus = findViewById(R.id.fanStatus);
            ((ViewManager) fanStatus.getParent()).removeView(fanStatus);
            // The cool buttons step a thermostat's cool setpoint only; an auxiliary shows its high
            // setpoint there without them.
            for (int id : new int[] { R.id.increaseCool, R.id.decreaseCool }) {
                View button = findViewById(id);
                ((ViewManager) button.getParent()).removeView(button);
            }

            // A was assigned above, so the auxiliary branch of refreshData can read its fields.
            refreshData(SelectedItem);

        }

        else if(SelectedItem.ObjectType == enuObjectType.Thermostat){

            T = (Thermostat)SelectedItem;
            refreshData(SelectedItem);
        }
    }


    /**
     * Registers this activity with the controller each time it returns to the front, so
     * ObjectReceived repaints it on later updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        C.setListener(this);
    }


    // When the increase temperature button is pressed, change the temperature in the object
    // as well as the corresponding temperature being displayed. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void incrementHeat(View v) {

        // The heat setpoint text is updated immediately, before the controller has been told
        // anything.
        TextView heatSetpoint = (TextView) findViewById(R.id.heatSetpoint);

        if(SelectedItem.ObjectType == enuObjectType.Auxiliary) {

            if(A.Type == enuZoneType.Humidity){

                // Cancels any send still waiting, so only the last press in a burst reaches the
                // controller.
                handler.removeCallbacks(buttonDelay);
                vibe.vibrate(30);
                // Humidity steps by exactly one and is shown as a bare number, while refreshData
                // shows the same value through Strings.getHumidity.
                A.Low++;
                heatSetpoint.setText(Short.valueOf(A.Low).toString());

                // Example: three presses 300 ms apart each cancel the previous Runnable; only the
                // third one runs, 1000 ms after the last press, and sends Low raised by three.
                handler.postDelayed(buttonDelay = new Runnable() {

                    @Override
                    public void run() {
                        // Reads A.Low when it runs, not when it was posted, so it sends the value
                        // as it stands at that moment.
                        C.Connection.Command(null, enuCommand.SetLowSetPt,
                                A.Low, SelectedItem.Number);
                    }

                }, 1000);
            }
            else {
                handler.removeCallbacks(buttonDelay);
                vibe.vibrate(30);
                // IncTemp works out the next step for the controller's temperature format; its
                // result is narrowed back to short to fit the field.
                A.Low = (short) Utilities.IncTemp(C.TempFormat,
                        A.Low);
                heatSetpoint.setText(Strings.getTemp(A.Low));



                handler.postDelayed(buttonDelay = new Runnable() {

                    @Override
                    public void run() {
                        C.Connection.Command(null, enuCommand.SetLowSetPt,
                                A.Low, SelectedItem.Number);
                    }

                }, 1000);
            }

        }
        else {

            // While Hold is on, setpoint, mode and fan presses change nothing and send nothing;
            // they only show the toast.
            if(T.Hold == enuThermostatHold.On){
                holdToast();
            }

            else {

                handler.removeCallbacks(buttonDelay);

                vibe.vibrate(30);
                // A thermostat's heat setpoint is sent with the same low setpoint command that the
                // auxiliary branch uses for Low.
                T.HeatSetpoint = (short) Utilities.IncTemp(C.TempFormat,
                        T.HeatSetpoint);
                heatSetpoint.setText(Strings.getTemp(T.HeatSetpoint));


                handler.postDelayed(buttonDelay = new Runnable() {

                    @Override
                    public void run() {
                        C.Connection.Command(null, enuCommand.SetLowSetPt,
                                T.HeatSetpoint, SelectedItem.Number);
                    }

                }, 1000);
            }
        }
    }



    // When the decrease temperature button is pressed, change the temperature in the object
    // as well as the corresponding temperature being displayed. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void decrementHeat(View v) {

        // An auxiliary's low setpoint steps down as incrementHeat steps it up.
        if(SelectedItem.ObjectType == enuObjectType.Auxiliary) {
            // Both auxiliary kinds share one path; only the step and the text format depend on
            // whether it is humidity.
            handler.removeCallbacks(buttonDelay);
            vibe.vibrate(30);
            boolean humidity = A.Type == enuZoneType.Humidity;
            // Example: a humidity Low of 40 becomes 39 and shows "39"; a temperature Low goes
            // through DecTemp for the controller's format instead.
            A.Low = humidity ? (short) (A.Low - 1) : (short) Utilities.DecTemp(C.TempFormat, A.Low);
            ((TextView) findViewById(R.id.heatSetpoint)).setText(humidity ? Short.toString(A.Low) : Strings.getTemp(A.Low));
            handler.postDelayed(buttonDelay = new Runnable() {
                @Override
                public void run() {
                    C.Connection.Command(null, enuCommand.SetLowSetPt, A.Low, SelectedItem.Number);
                }
            }, 1000);
        }

        else if(T.Hold == enuThermostatHold.On){
            holdToast();
        }

        else {

            // The thermostat path is reached only for a thermostat whose Hold is not on, because
            // auxiliaries were handled first and T is not read for them.
            handler.removeCallbacks(buttonDelay);


            vibe.vibrate(30);
            T.HeatSetpoint = (short) Utilities.DecTemp(C.TempFormat,
                    T.HeatSetpoint);
            TextView heatSetpoint = (TextView) findViewById(R.id.heatSetpoint);
            heatSetpoint.setText(Strings.getTemp(T.HeatSetpoint));


            handler.postDelayed(buttonDelay = new Runnable() {

                @Override
                public void run() {
                    C.Connection.Command(null, enuCommand.SetLowSetPt,
                            T.HeatSetpoint, SelectedItem.Number);
                }

            }, 1000);
        }
    }


    // When the increase temperature button is pressed, change the temperature in the object
    // as well as the temperature being displayed. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void incrementCool(View v) {

        // Reads T with no type check; for an auxiliary onCreate removes both cool buttons, which
        // keeps this handler from running while T is null.
        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {
            handler.removeCallbacks(buttonDelay);

            vibe.vibrate(30);
            T.CoolSetpoint = (short) Utilities.IncTemp(C.TempFormat,
                    T.CoolSetpoint);
            TextView coolSetpoint = (TextView) findViewById(R.id.coolSetpoint);
            coolSetpoint.setText(Strings.getTemp(T.CoolSetpoint));


            handler.postDelayed(buttonDelay = new Runnable() {

                @Override
                public void run() {
                    // The cool setpoint goes out with SetHightSetPt, the high setpoint command,
                    // after the same 1000 ms delay as the heat setpoint.
                    C.Connection.Command(null, enuCommand.SetHightSetPt,
                            T.CoolSetpoint, SelectedItem.Number);
                }

            }, 1000);
        }
    }


    // When the decrease temperature button is pressed, change the temperature in the object
    // as wel as the corresponding temperature being displayed. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void decrementCool(View v) {
        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {
            handler.removeCallbacks(buttonDelay);

            vibe.vibrate(30);
            T.CoolSetpoint = (short) Utilities.DecTemp(C.TempFormat,
                    T.CoolSetpoint);
            TextView coolSetpoint = (TextView) findViewById(R.id.coolSetpoint);
            coolSetpoint.setText(Strings.getTemp(T.CoolSetpoint));


            handler.postDelayed(buttonDelay = new Runnable() {

                @Override
                public void run() {
                    C.Connection.Command(null, enuCommand.SetHightSetPt,
                            T.CoolSetpoint, SelectedItem.Number);
                }

            }, 1000);
        }
    }


    // When the heat mode button is pressed, update the display (highlight the
    // new mode) and change the object. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void heatBtnPressed(View v) {

        // Mode changes are sent at once, with no delay and no change to buttonDelay, so a pending
        // setpoint send is left alone.
        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {
            vibe.vibrate(30);
            // T.Mode is not changed here; the label and highlight set below stay until refreshData
            // repaints from whatever T.Mode then holds.
            C.Connection.Command(null, enuCommand.Mode,
                    enuThermostatMode.Heat.getCode(), SelectedItem.Number);

            TextView modeStatus = (TextView) findViewById(R.id.modeStatus);
            modeStatus.setText("Mode: Heat");

            Button heatModeBtn = (Button) v;
            // The pressed mode button takes its colour (red heat, blue cool, green auto, orange
            // off) and the other three go back to standard, matching refreshData.
            heatModeBtn.setBackgroundResource(R.drawable.button_red_up);

            Button coolModeBtn = (Button) findViewById(R.id.btnCool);
            coolModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
            autoModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button offModeBtn = (Button) findViewById(R.id.btnOff);
            offModeBtn.setBackgroundResource(R.drawable.button_standard);
        }
    }


    // When the cool mode button is pressed, update the display (highlight the
    // new mode) and change the object. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void coolBtnPressed(View v) {

        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {

            vibe.vibrate(30);
            C.Connection.Command(null, enuCommand.Mode,
                    enuThermostatMode.Cool.getCode(), SelectedItem.Number);

            TextView modeStatus = (TextView) findViewById(R.id.modeStatus);
            modeStatus.setText("Mode: Cool");

            Button coolModeBtn = (Button) v;
            coolModeBtn.setBackgroundResource(R.drawable.button_blue_up);

            Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
            heatModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
            autoModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button offModeBtn = (Button) findViewById(R.id.btnOff);
            offModeBtn.setBackgroundResource(R.drawable.button_standard);
        }
    }


    // When the auto mode button is pressed, update the display (highlight the
    // new mode) and change the object. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void autoBtnPressed(View v) {

        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {
            vibe.vibrate(30);
            C.Connection.Command(null, enuCommand.Mode,
                    enuThermostatMode.Auto.getCode(), SelectedItem.Number);

            TextView modeStatus = (TextView) findViewById(R.id.modeStatus);
            modeStatus.setText("Mode: Auto");

            Button autoModeBtn = (Button) v;
            autoModeBtn.setBackgroundResource(R.drawable.button_green_up);

            Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
            heatModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button coolModeBtn = (Button) findViewById(R.id.btnCool);
            coolModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button offModeBtn = (Button) findViewById(R.id.btnOff);
            offModeBtn.setBackgroundResource(R.drawable.button_standard);
        }

    }


    // When the off mode button is pressed, update the display (highlight the
    // new mode) and change the object. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void offBtnPressed(View v) {

        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {
            vibe.vibrate(30);
            C.Connection.Command(null, enuCommand.Mode,
                    enuThermostatMode.Off.getCode(), SelectedItem.Number);

            TextView modeStatus = (TextView) findViewById(R.id.modeStatus);
            modeStatus.setText("Mode: Off");

            Button offModeBtn = (Button) v;
            offModeBtn.setBackgroundResource(R.drawable.button_orange_up);

            Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
            heatModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button coolModeBtn = (Button) findViewById(R.id.btnCool);
            coolModeBtn.setBackgroundResource(R.drawable.button_standard);

            Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
            autoModeBtn.setBackgroundResource(R.drawable.button_standard);
        }
    }


    // When the fan mode button is pressed, update the display (highlight the
    // new state) and change the object. Vibrate the phone for feedback.
    // Finally send the command to the controller.
    public void fanBtnPressed(View v) {

        // Only the three fan states tested below change anything; with any other FanMode a press
        // vibrates and sends nothing.
        if(T.Hold == enuThermostatHold.On){
            holdToast();
        }
        else {
            vibe.vibrate(30);

            // Cycles On to Cycle (code 2), Cycle to Auto (0) and Auto to On (1), updating
            // T.FanMode at once so the next press continues from the new state.
            if (T.FanMode == enuThermostatFan.On) {
                TextView fanStatus = (TextView) findViewById(R.id.fanStatus);
                fanStatus.setText("Fan: Cycle");

                T.FanMode = enuThermostatFan.Cycle;
                C.Connection.Command(null, enuCommand.Fan, 2,
                        SelectedItem.Number);
            } else if (T.FanMode == enuThermostatFan.Cycle) {
                TextView fanStatus = (TextView) findViewById(R.id.fanStatus);
                fanStatus.setText("Fan: Auto");

                T.FanMode = enuThermostatFan.Auto;
                C.Connection.Command(null, enuCommand.Fan, 0,
                        SelectedItem.Number);
            } else if (T.FanMode == enuThermostatFan.Auto) {
                TextView fanStatus = (TextView) findViewById(R.id.fanStatus);
                fanStatus.setText("Fan: On");

                T.FanMode = enuThermostatFan.On;
                C.Connection.Command(null, enuCommand.Fan, 1,
                        SelectedItem.Number);
            }
        }
    }


    // When the hold button is pressed, alternate between On and Off. Vibrate 
    // the phone for feedback. Finally send the command to the controller, as well as
    // update the button graphics.
    public void holdBtnPressed(View v) {
        // Has no hold guard, since it is the way to turn Hold off; it sends the opposite of the
        // current T.Hold.
        vibe.vibrate(30);

        // T.Hold is not changed here, so the other buttons keep obeying the old hold state until
        // it is updated elsewhere and refreshData repaints the button.
        if (T.Hold == enuThermostatHold.Off) {
            C.Connection.Command(null, enuCommand.Hold,
                    enuThermostatHold.On.getCode(), SelectedItem.Number);
            Button holdModeBtn = (Button) findViewById(R.id.btnHold);
            holdModeBtn.setBackgroundResource(R.drawable.button_standard_down);
        } else if (T.Hold == enuThermostatHold.On) {
            C.Connection.Command(null, enuCommand.Hold,
                    enuThermostatHold.Off.getCode(), SelectedItem.Number);

            Button holdModeBtn = (Button) findViewById(R.id.btnHold);
            holdModeBtn.setBackgroundResource(R.drawable.button_standard_up);
        }
    }

    // Toggles the button caption between "Humidity" and "Temperature".
    public void humidTempPressed(View V) {

        // Only the caption changes; nothing is sent and the values shown stay the same.
        vibe.vibrate(30);
        Button humidTempBtn = (Button)V;
        // The match ignores case, so any other caption, including "Temperature", turns into
        // "Humidity".
        if(humidTempBtn.getText().toString().equalsIgnoreCase("Humidity")){

            humidTempBtn.setText("Temperature");
        }

        else{
            humidTempBtn.setText("Humidity");


        }


    }


    // Updates the display with basic information used by the controller.
    public void refreshData(HAIObject O) {


        // The argument is used only for its ObjectType; the values shown always come from the A or
        // T field set in onCreate.
        if(O.ObjectType == enuObjectType.Auxiliary){
            if(A.Type == enuZoneType.Humidity){
                TextView currentTemp = (TextView) findViewById(R.id.currentTemp);
                // Heat setpoint shows the auxiliary's Low and cool setpoint shows its High,
                // formatted by the same helper as the current reading.
                currentTemp.setText(Strings.getHumidity(A.CurrentTemp));
                TextView heatSetpoint = (TextView) findViewById(R.id.heatSetpoint);
                heatSetpoint.setText(Strings.getHumidity(A.Low));
                TextView coolSetpoint = (TextView) findViewById(R.id.coolSetpoint);
                coolSetpoint.setText(Strings.getHumidity(A.High));

            }
            else{
                TextView currentTemp = (TextView) findViewById(R.id.currentTemp);
                currentTemp.setText(Strings.getTemp(A.CurrentTemp));
                TextView heatSetpoint = (TextView) findViewById(R.id.heatSetpoint);
                heatSetpoint.setText(Strings.getTemp(A.Low));
                TextView coolSetpoint = (TextView) findViewById(R.id.coolSetpoint);
                coolSetpoint.setText(Strings.getTemp(A.High));

            }

        }

        else {

            TextView currentTemp = (TextView) findViewById(R.id.currentTemp);
            currentTemp.setText(Strings.getTemp(T.CurrentTemp));
            TextView heatSetpoint = (TextView) findViewById(R.id.heatSetpoint);
            heatSetpoint.setText(Strings.getTemp(T.HeatSetpoint));
            TextView coolSetpoint = (TextView) findViewById(R.id.coolSetpoint);
            coolSetpoint.setText(Strings.getTemp(T.CoolSetpoint));

            TextView modeStatus = (TextView) findViewById(R.id.modeStatus);
            // Labels are built from the thermostat's enum values through Strings, so they follow
            // whatever those helpers return for the current state.
            modeStatus.setText("Mode: " + Strings.getThermostatModeText(T.Mode));
            TextView fanStatus = (TextView) findViewById(R.id.fanStatus);
            fanStatus.setText("Fan: " + Strings.getThermostatFanText(T.FanMode));
            TextView holdStatus = (TextView) findViewById(R.id.holdStatus);
            holdStatus.setText("Hold: " + Strings.getThermostatHoldText(T.Hold));

            // Each of the four modes lights its own button and resets the other three; any other
            // mode value leaves all four buttons as they were.
            if (T.Mode == enuThermostatMode.Heat) {
                Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
                heatModeBtn.setBackgroundResource(R.drawable.button_red_up);

                Button coolModeBtn = (Button) findViewById(R.id.btnCool);
                coolModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
                autoModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button offModeBtn = (Button) findViewById(R.id.btnOff);
                offModeBtn.setBackgroundResource(R.drawable.button_standard);
            } else if (T.Mode == enuThermostatMode.Cool) {
                Button coolModeBtn = (Button) findViewById(R.id.btnCool);
                coolModeBtn.setBackgroundResource(R.drawable.button_blue_up);

                Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
                heatModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
                autoModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button offModeBtn = (Button) findViewById(R.id.btnOff);
                offModeBtn.setBackgroundResource(R.drawable.button_standard);
            } else if (T.Mode == enuThermostatMode.Auto) {

                Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
                autoModeBtn.setBackgroundResource(R.drawable.button_green_up);

                Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
                heatModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button coolModeBtn = (Button) findViewById(R.id.btnCool);
                coolModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button offModeBtn = (Button) findViewById(R.id.btnOff);
                offModeBtn.setBackgroundResource(R.drawable.button_standard);
            } else if (T.Mode == enuThermostatMode.Off) {
                Button offModeBtn = (Button) findViewById(R.id.btnOff);
                offModeBtn.setBackgroundResource(R.drawable.button_orange_up);

                Button heatModeBtn = (Button) findViewById(R.id.btnHeat);
                heatModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button coolModeBtn = (Button) findViewById(R.id.btnCool);
                coolModeBtn.setBackgroundResource(R.drawable.button_standard);

                Button autoModeBtn = (Button) findViewById(R.id.btnAuto);
                autoModeBtn.setBackgroundResource(R.drawable.button_standard);
            }

            // A hold value that is neither Off nor On leaves the hold button image unchanged.
            if (T.Hold == enuThermostatHold.Off) {
                Button holdModeBtn = (Button) findViewById(R.id.btnHold);
                holdModeBtn.setBackgroundResource(R.drawable.button_standard_up);
            } else if (T.Hold == enuThermostatHold.On) {
                Button holdModeBtn = (Button) findViewById(R.id.btnHold);
                holdModeBtn.setBackgroundResource(R.drawable.button_standard_down);
            }
        }

    }



    /**
     * Called by the setpoint, mode and fan handlers in place of their action whenever T.Hold is
     * On.
     */
    public void holdToast(){
        //returns a formatted toast, pops up for a couple seconds when a button is selected during Hold mode
        Toast toast = Toast.makeText(getApplicationContext(), "Hold Enabled", Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Ignores which object arrived and its update flag; any update repaints the selected object.
     */
    @Override
    public void ObjectReceived(HAIObject O, int Number, Boolean Update) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // runOnUiThread moves the repaint onto the main thread, since views must only be
                // touched there and the listener may be called from another thread.
                refreshData(SelectedItem);

            }

        });
    }
}
