// Stand-in for the AWS Android SDK (regions): the AWS cloud is absent here. The region names the
// app uses.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_2
}
