/*
 * Errors collect in a list until undoWork clears it, and getErrors hands out copies. Rule classes
 * are gathered from the static rules and from a Reflections scan, each kept only if applies
 * accepts it, then instantiated and given this task when they need one. getOptionTypes reuses the
 * same rule set to pick option classes whose target rule is among them.
 */
package com.prividex.tasks.impl;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.options.OptionTargetRule;
import com.prividex.tasks.api.rules.Rule;
import com.prividex.tasks.api.rules.TaskRule;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.util.SonReflections;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the device tasks: holds the errors added while the task ran, and finds the rules and
 * options that apply to the task and to the device it read.
 * <p>
 * A rule applies when it is of the asked type and its {@link Applies} names this task's class (or a
 * superclass of it) and the task's known device class (or a superclass of it); a task that gives
 * {@link KnownDevice.UNKNOWN} is judged by the known device of the device it addresses. The task's
 * static rules also apply when they carry no {@link Applies}.
 */
public abstract class AbstractDeviceTask implements DeviceTask {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractDeviceTask.class);

	/**
	 * Collected in the order they were added; only undoWork empties it.
	 */
	protected List<TaskError> errors = new ArrayList<>();

	/**
	 * The rule classes this task always considers, or null.
	 */
	protected abstract Class[] getStaticRules();

	/**
	 * A copy, so callers may add their own errors to it.
	 */
	@Override
	public List<TaskError> getErrors() {
		return new ArrayList<>(errors);
	}

	@Override
	public void addError(TaskError error) {
		errors.add(error);
	}

	@Override
	public void undoWork() {
		// Clears only the collected errors.
		errors.clear();
	}

	/**
	 * New instances of the rules of the given type that apply to this task and its device. A rule
	 * that looks at its task ({@link TaskRule}) is handed this task.
	 */
	@SuppressWarnings("unchecked")
	protected <R extends Rule<?, ?>> List<R> getRules(Class<R> type) {
		// The list follows the order of getRuleClasses, static rules first.
		List<R> res = new ArrayList<>();
		for (Class<?> cl : getRuleClasses(type)) {
			try {
				// Needs a no-argument constructor. A class that cannot be built this way, or whose
				// constructor throws, is logged and skipped, so the result may be shorter than the
				// set of classes.
				R rule = (R) cl.getDeclaredConstructor().newInstance();
				// Only a task that is an MBusDeviceTask is handed to a TaskRule; otherwise the
				// rule is added without a task.
				if (rule instanceof TaskRule && this instanceof MBusDeviceTask) {
					((TaskRule) rule).setTask((MBusDeviceTask) this);
				}
				res.add(rule);
			} catch (ReflectiveOperationException | RuntimeException e) {
				LOG.warn("Cannot create rule " + cl.getName(), e);
			}
		}
		return res;
	}

	private Set<Class<?>> getRuleClasses(Class<?> type) {
		// The LinkedHashSet drops a class found both among the static rules and by the scan, and
		// keeps the static rules first.
		Set<Class<?>> candidates = new LinkedHashSet<>();
		Class[] staticRules = getStaticRules();
		if (staticRules != null) {
			for (Class<?> cl : staticRules) {
				// A static rule needs no Applies; if it has one, the annotation must match.
				if (isRuleOfType(cl, type) && (cl.getAnnotation(Applies.class) == null || applies(cl))) {
					candidates.add(cl);
				}
			}
		}
		Reflections reflections = SonReflections.getReflections();
		// Without a scan, only the static rules are considered.
		if (reflections != null) {
			for (Class<?> cl : reflections.getSubTypesOf(type)) {
				// A scanned class is accepted only if it carries Applies and the annotation
				// matches.
				if (isRuleOfType(cl, type) && cl.getAnnotation(Applies.class) != null && applies(cl)) {
					candidates.add(cl);
				}
			}
		}
		return candidates;
	}

	private static boolean isRuleOfType(Class<?> cl, Class<?> type) {
		// Leaves out abstract classes and interfaces, which cannot be instantiated.
		return type.isAssignableFrom(cl) && !Modifier.isAbstract(cl.getModifiers()) && !cl.isInterface();
	}

	private boolean applies(Class<?> ruleClass) {
		Applies applies = ruleClass.getAnnotation(Applies.class);
		boolean taskMatches = false;
		// A task listed in Applies matches this task or any superclass of it, since isInstance is
		// used.
		for (Class<? extends DeviceTask> t : applies.tasks()) {
			if (t.isInstance(this)) {
				taskMatches = true;
				break;
			}
		}
		if (!taskMatches) {
			return false;
		}
		// If no listed task matched, the device is never looked at.
		KnownDevice device = getKnownDevice();
		// A task that names no device of its own (a write task) is judged by the device it addresses.
		if ((device == null || device == KnownDevice.UNKNOWN.instance) && this instanceof MBusDeviceTask
				&& ((MBusDeviceTask) this).getDevice() != null) {
			device = ((MBusDeviceTask) this).getDevice().getKnownDevice();
		}
		// With no device from either source, no annotated rule applies.
		if (device == null) {
			return false;
		}
		// A listed device class also matches subclasses of it.
		for (Class<? extends KnownDevice> d : applies.devices()) {
			if (d.isInstance(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The options whose target rule applies to this task and its device.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Class<? extends DeviceOption<?>>> getOptionTypes() {
		List<Class<? extends DeviceOption<?>>> res = new ArrayList<>();
		Reflections reflections = SonReflections.getReflections();
		// With no scan available, the result is empty even when static rules exist.
		if (reflections == null) {
			return res;
		}
		// Rule.class gathers the applicable rule classes of every type, so an option matches
		// whatever kind of rule it targets.
		Set<Class<?>> rules = getRuleClasses(Rule.class);
		for (Class<? extends DeviceOption> opt : reflections.getSubTypesOf(DeviceOption.class)) {
			OptionTargetRule target = opt.getAnnotation(OptionTargetRule.class);
			// An option needs OptionTargetRule, a target among the applicable rules, and must not
			// be abstract.
			if (target != null && rules.contains(target.rule()) && !Modifier.isAbstract(opt.getModifiers())) {
				res.add((Class<? extends DeviceOption<?>>) opt);
			}
		}
		return res;
	}

	/**
	 * Options are saved under the task class that the known device names, else under this task's
	 * class.
	 */
	@Override
	public Class<? extends BaseDeviceTask> getOptionsSaveClass(Class<? extends DeviceOption<?>> clazz) {
		// With no known device, or none naming a save class, the runtime class of this task is
		// used.
		KnownDevice device = getKnownDevice();
		if (device != null && device.getOptionSaveClass() != null) {
			return device.getOptionSaveClass();
		}
		return getClass();
	}
}
