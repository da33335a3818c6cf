/*
 * Fluent builder: set both listeners, then build a RequestHandle.
 */
package provider;

import com.google.android.gms.internal.ads.i41;

/**
 * Builder for a {@link RequestHandle}.
 */
public interface RequestBuilder {

  RequestBuilder withRequest(DrawChangeListener listener);

  RequestBuilder withListener(i41 listener);

  RequestHandle build();
}
