// Stand-in for the AWS Android SDK (regions): the AWS cloud is absent here. A region object for
// AmazonS3.setRegion.
package com.amazonaws.regions;

public final class Region {

    private final Regions name;

    private Region(Regions name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
