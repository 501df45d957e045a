package com.SolneVia.Globe;

/**
 * A plain value holder that the native analysis fills in; nothing in the app reads it.
 */
public class LSJLineHVDistanceResult {
}
