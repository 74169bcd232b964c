// Stand-in for GeckoLib's DataTicket: a typed key for data handed to animation handlers.
package software.bernie.geckolib.core.object;

public final class DataTicket<D> {

    private final String id;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
