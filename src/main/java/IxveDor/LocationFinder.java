package IxveDor;

/**
 * Finds the address of the current position. Only the listener type is in use.
 */
public class LocationFinder {

	public interface OnAddressListner {
		public void onAddressFound(String address);
	}
}
