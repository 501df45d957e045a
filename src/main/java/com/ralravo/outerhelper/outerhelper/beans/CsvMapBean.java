/*
 * Wraps a list of CsvMap entries as one object; the list is null until setCsvMaps is called.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import java.util.List;

public class CsvMapBean {

    private List<CsvMap> csvMaps;

    public List<CsvMap> getCsvMaps() {
        return csvMaps;
    }

    public void setCsvMaps(List<CsvMap> csvMaps) {
        this.csvMaps = csvMaps;
    }
}
