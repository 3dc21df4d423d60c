// Plain stand-in for the Google ad library: the common type of an ad.
package com.google.ads;

public interface Ad {
}
