/*
 * Abstract activity base that adds no members to BaseResultComponent.
 */
package app.config;

import app.paths.BaseResultComponent;

public abstract class BaseFragmentActivity extends BaseResultComponent {
}
