/*
 * Contract for a pet's energy, happiness and time values; PetData implements it.
 */
package unnamed;

public interface PetState {

    void addEnergy();

    int getEnergy();

    int getHappiness();

    long getLastUpdate();

    long getTimeStamp();

    void setHappiness(int h);

    void setLastUpdate(long time);

    void setTimeStamp(long time);
}
