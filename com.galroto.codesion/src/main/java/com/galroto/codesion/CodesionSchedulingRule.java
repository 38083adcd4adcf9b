package com.galroto.codesion;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A rule used to schedule conflicting Codesion-related jobs that should not be run at the same time.
 */
public class CodesionSchedulingRule implements ISchedulingRule {

	private String id;
	
	public CodesionSchedulingRule(String id) {
		this.id = id;
	}
	
	public boolean contains(ISchedulingRule rule) {
		// Containment is treated the same as conflict: any two rules with equal ids contain each
		// other.
		return isConflicting(rule);
	}

	public boolean isConflicting(ISchedulingRule rule) {
		if (rule instanceof CodesionSchedulingRule) {
			// The id must not be null. These rules conflict only with other
			// CodesionSchedulingRules that have the same id, never with other rule types.
			return ((CodesionSchedulingRule) rule).getId().equals(getId());
		} else {
			return false;
		}
	}

	public String getId() {
		return id;
	}
}
