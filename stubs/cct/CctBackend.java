// Stand-in for Firebase transport's CCT backend: only what DispatchTask kind 6 calls.
package cct;

import transport.TransportEvent;

public interface CctBackend {
    TransportEvent decorate(TransportEvent event);
}
