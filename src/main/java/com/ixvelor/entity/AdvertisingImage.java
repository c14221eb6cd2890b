package com.ixvelor.entity;

import com.pelneren.tytraffic.util.AdPicture;

/**
 * The same picture record as AdPicture, under the name JsonParser4AdvertisingImage uses.
 */
public class AdvertisingImage extends AdPicture {
}
