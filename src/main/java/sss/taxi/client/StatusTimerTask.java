/*
 * Timer task that, on each run, sends a status request with my_id through MainActivity.send_cmd,
 * but only while z_car_wait is 0.
 */
package sss.taxi.client;

import java.util.TimerTask;

class StatusTimerTask extends TimerTask {
    private final ClientThreadListener outer ;
    StatusTimerTask(ClientThreadListener outer) {
        super();
        this.outer = outer;
    }
    public void run() {
        if (MainActivity.z_car_wait==0) {
            MainActivity.send_cmd("new_android_status|" + MainActivity.my_id);

        }
    }
}
