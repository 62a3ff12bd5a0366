/*
 * Plain JUnit checks of JSON parsing and title casing, with no screen or server involved. They
 * show that parsing keeps the fields read before the first missing key and skips array elements
 * that are not objects, and how names are title-cased.
 */
package com.quadario.mwrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadario.mwrecharge.models.Bill;
import com.quadario.mwrecharge.models.Company;
import com.quadario.mwrecharge.models.Plan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Parsing and title-casing of operators, plans, bill rows and retailer names. */
public class ModelsTest {

    @Test
    public void companyParsingStopsAtAMissingKeyAndSkipsNonObjects() throws Exception {
        // `provider` is missing, so it stays null even though `company_desc` is present; the code
        // and name read before it are kept.
        Company partial = Company.fromJson(new JSONObject("{\"company_code\":\"AT\",\"company_name\":\"Airtel\",\"company_desc\":\"x\"}"));
        assertEquals("AT", partial.getCode());
        assertEquals("Airtel", partial.toString());
        assertNull(partial.getProvider());

        // The bare 5 in the array is skipped, leaving two companies, and an empty provider stays
        // "" rather than null.
        ArrayList<Company> list = Company.listFromJson(new JSONArray(
                "[{\"company_code\":\"AT\",\"company_name\":\"Airtel\",\"provider\":\"airtel\"},5,"
                        + "{\"company_code\":\"JO\",\"company_name\":\"Jio\",\"provider\":\"\",\"company_desc\":\"4G\"}]"));
        assertEquals(2, list.size());
        assertEquals("airtel", list.get(0).getProvider());
        assertEquals("", list.get(1).getProvider());
    }

    @Test
    public void planParsingAddsDaysAndStopsAtAMissingKey() throws Exception {
        // The string element is skipped; the second plan has only an amount, so its description
        // and validity stay null.
        ArrayList<Plan> plans = Plan.listFromJson(new JSONArray(
                "[{\"plan_amount\":\"199\",\"plan_desc\":\"1GB/day\",\"validity\":\"28\"},\"text\",{\"plan_amount\":\"49\"}]"));
        assertEquals(2, plans.size());
        // Validity gains a " Days" suffix and the display amount gains a "₹ " prefix, while the
        // raw amount is kept as served.
        assertEquals("28 Days", plans.get(0).getValidity());
        assertEquals("₹ 199", plans.get(0).getDisplayAmount());
        assertEquals("49", plans.get(1).getAmount());
        assertNull(plans.get(1).getDesc());
        assertNull(plans.get(1).getValidity());
    }

    @Test
    public void titleCasingKeepsSpacesAndLowersTheRest() {
        // The underscore becomes a space, and each word gets a capital first letter with the rest
        // lowered: "DUE_date" becomes "Due Date".
        assertEquals("Due Date", new Bill("DUE_date", "1").getName());
        // Leading spaces survive, and only letters that start a word are upper-cased.
        assertEquals("  Abc Def", Bill.toTitleCase("  aBC dEF"));
        assertNull(Bill.toTitleCase(null));
        // "1ST" becomes "1st", because its first character is a digit and the letters after it are
        // lowered; the double space is kept.
        assertEquals("1st Ave  Shop", Transfer.capitalizeWords("1ST aVE  sHOP"));
        assertNull(Transfer.capitalizeWords(null));
    }
}
