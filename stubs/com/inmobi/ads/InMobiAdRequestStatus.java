/* Stand-in for the InMobi SDK (com.inmobi): it reaches no ad server and shows no real ad. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
