package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the companies near a position.
 */
public class CompanyListRet {
    /**
     * ret is never read here; companyList is null when absent.
     */
    private int ret;
    private List<Company> companyList;

    public List<Company> getCompanyList() {
        return companyList;
    }
}
