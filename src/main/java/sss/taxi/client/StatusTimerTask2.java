package sss.taxi.client;

import java.util.TimerTask;

class StatusTimerTask2 extends TimerTask {
    private final ClientThreadListener outer ;
    StatusTimerTask2(ClientThreadListener outer) {
        super();
        this.outer = outer;
    }
    public void run() {
        // Sends the status request only when z_car_wait is 0.
        if (MainActivity.z_car_wait==0) {
            MainActivity.send_cmd("new_android_status|" + MainActivity.my_id);

        }
    }
}
