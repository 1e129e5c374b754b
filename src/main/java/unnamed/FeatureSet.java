package unnamed;

public final class FeatureSet {
    public int firstFeature = 0;
    public int secondFeature = 0;
    public int thirdFeature = 0;
    public int fourthFeature = 0;

    @Override
    public final String toString() {
        // The string lists the features in the order first, third, second, fourth.
        return "Features: (" + firstFeature + " ," + thirdFeature + " ," + secondFeature + " ," + fourthFeature + ")";
    }
}
