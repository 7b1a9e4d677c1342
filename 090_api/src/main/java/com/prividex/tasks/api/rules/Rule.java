package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.options.DeviceOption;

import java.util.Map;

/**
 *
 * <p>
 * Represents a 'rule' for a generic {@link Task}
 * </p>
 *
 * @param <T> the type of the element to validate against this rule
 * @param <V> the return value of this Rule when activated
 * @see TaskAlert for a sub-type of return value
 */
public interface Rule<T, V> {

  /**
   * @return The underlying type that this rule is designed to handle
   */
  Class<T> getType();

  /**
   * <p>
   * Evaluate this rule against the {@code element} provided as a parameter
   * </p>
   *
   * @param element the element for this rule's evaluation
   * @return true if this rule worked on the element, false otherwise
   */
  boolean evaluate(T element, Map<String, DeviceOption<?>> options);

  /**
   * @param element the element
   * @return the result from the evaluation of the rule on element
   */
  V getResult(T element);

  /**
   * @return the name of this rule
   */
  String getName();
}
