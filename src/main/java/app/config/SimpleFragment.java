package app.config;

import app.paths.BaseResultComponent;

public abstract class SimpleFragment extends BaseResultComponent {
}
