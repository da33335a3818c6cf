package provider;

import com.google.android.gms.internal.ads.er1;
import com.google.android.gms.internal.ads.fa4;
import com.google.android.gms.internal.ads.ta4;

/**
 * Provider that wraps the {@link er1} supplied by another provider in a {@link ServiceHolder}.
 */
public final class ProviderWrapper implements fa4 {

    private final ta4 provider;

    public ProviderWrapper(ta4 adServiceProvider) {
        provider = adServiceProvider;
    }

    @Override
    public final Object b() {
        // Builds a fresh holder on every call; the cast throws if the wrapped provider returns
        // anything other than an er1.
        return new ServiceHolder((er1) provider.b());
    }
}
