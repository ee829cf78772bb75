/*
 * Two slider positions, structure and sharpen, both neutral at 50. isDefaultVal is true only when
 * both sit at 50, and the copy constructor duplicates both.
 */
package prilaren.com.pack.bean.adjust;

public class Sharpen {

    public int structureProgress = 50;
    public int sharpenProgress = 50;

    public Sharpen() {

    }

    public Sharpen(Sharpen other) {
        this(other.structureProgress, other.sharpenProgress);
    }

    public Sharpen(int structureProgress, int sharpenProgress) {
        this.structureProgress = structureProgress;
        this.sharpenProgress = sharpenProgress;
    }

    public boolean isDefaultVal() {
        return structureProgress == 50 && sharpenProgress == 50;
    }
}
