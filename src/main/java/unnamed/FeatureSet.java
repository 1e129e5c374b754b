package unnamed;

public final class FeatureSet {
    public int referenceEdge = 0;
    public int incidentEdge = 0;
    public int incidentVertex = 0;
    public int flip = 0;

    @Override
    public final String toString() {
        // The incident vertex comes before the incident edge in the string.
        return "Features: (" + referenceEdge + " ," + incidentVertex + " ," + incidentEdge + " ," + flip + ")";
    }
}
