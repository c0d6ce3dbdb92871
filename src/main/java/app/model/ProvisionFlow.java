/*
 * Tracks a provisioning step number alongside the objects gathered for it: a DeviceDecision, a
 * WifiDevice, a Message and a MenuItem. Each is held by reference and replaced through its setter.
 */
package app.model;

import app.devicepolicy.DeviceDecision;
import app.devicepolicy.MenuItem;
import app.devicepolicy.WifiDevice;

public class ProvisionFlow {

    /**
     * Step numbers 1 to 4; the static methods stepOne to stepFour return the same values.
     */
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;

    /**
     * Starts at -1, which matches none of the step constants; setCurrentStep accepts any int
     * without checking that it lies in 1 to 4.
     */
    int currentStep = -1;

    DeviceDecision decision;

    WifiDevice wifiDevice;

    Message message;

    MenuItem menuItem;

    public static int stepTwo(){ return 2;}

    public static int stepFour(){ return 4;}

    public static int stepThree(){ return 3;}

    public static int stepOne(){return 1;}

    public DeviceDecision getDecision() {
        return decision;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public Message getMessage() {
        return message;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public WifiDevice getWifiDevice() {
        return wifiDevice;
    }


    public void setDeviceDecision(DeviceDecision decision) {
        this.decision = decision;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setWifiDevice(WifiDevice wifiDevice) {
        this.wifiDevice = wifiDevice;
    }
}
