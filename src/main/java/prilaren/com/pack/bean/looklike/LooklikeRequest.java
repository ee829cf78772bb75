/*
 * Request holder carrying a gender code and yaw, pitch and roll head angles, set field by field or
 * through the all-fields constructor.
 */
package prilaren.com.pack.bean.looklike;

public class LooklikeRequest {

    public int gender;

    /* 左右转向角度 */
    public double yaw;

    /* 正反转向角度 */
    public double pitch;

    /* 左右倾斜角度 */
    public double roll;

    public LooklikeRequest(){}

    public LooklikeRequest(int gender, double yaw, double pitch, double roll) {
        this.gender = gender;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

}
