// Stand-in for the maker's location client library (com.evrovan.map.loc): listener for location updates.
package com.evrovan.map.loc;

public interface SGLocListener {
    void onLocationUpdate(SGLocation location);
}
