/*
 * Declares InAppBillingHelper as a BillingService with no members of its own.
 */
package com.sollator.inappbilling;

import billing.BillingService;

public class InAppBillingHelper implements BillingService {
}
