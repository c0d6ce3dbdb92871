package app.model;

import app.devicepolicy.DeviceDecision;
import app.devicepolicy.MenuItem;
import app.devicepolicy.WifiDevice;

public class ProvisionFlow {

    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;

    /**
     * Starts at -1, outside the 1 to 4 step range, until setCurrentStep runs; the setter accepts
     * any int.
     */
    int currentStep = -1;

    DeviceDecision placeholder;

    WifiDevice keyHolder;

    Message message;

    MenuItem entry;

    /**
     * Each method returns the same number as its STEP_ constant, for example stepThree() ==
     * STEP_THREE == 3; change both together.
     */
    public static int stepTwo(){ return 2;}

    public static int stepFour(){ return 4;}

    public static int stepThree(){ return 3;}

    public static int stepOne(){return 1;}

    public DeviceDecision getDecision() {
        return placeholder;
    }

    public MenuItem getMenuItem() {
        return entry;
    }

    public Message getMessage() {
        return message;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public WifiDevice getKeyHolder() {
        return keyHolder;
    }


    public void setDeviceDecision(DeviceDecision placeholder) {
        this.placeholder = placeholder;
    }

    public void setMenuItem(MenuItem entry) {
        this.entry = entry;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setWifiDevice(WifiDevice keyHolder) {
        this.keyHolder = keyHolder;
    }
}
