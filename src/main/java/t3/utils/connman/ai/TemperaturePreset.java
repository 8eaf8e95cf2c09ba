/*
 * Named temperature choices for the AI helper. Each carries a label and separate values for
 * OpenAI-style and Anthropic providers, and DEFAULT carries null for both.
 */
package t3.utils.connman.ai;

public enum TemperaturePreset {
    DEFAULT("Default", null, null),
    LOW("Low", 0.1, 0.1),
    MEDIUM("Medium", 0.5, 0.5);

    private final String temperatureString;
    private final Double temperature;
    private final Double claudeTemperature;

    TemperaturePreset(String temperatureString, Double temperature, Double claudeTemperature) {
        this.temperatureString = temperatureString;
        this.temperature = temperature;
        this.claudeTemperature = claudeTemperature;
    }

    /**
     * The switch expression must cover every AiProvider constant, so a new provider fails
     * compilation until it is handled here. OPENAI and AZUREAI share one value.
     */
    public Double getTemperature(AiProvider provider) {
        return switch (provider) {
            case OPENAI, AZUREAI -> temperature;
            case CLAUDEAI -> claudeTemperature;
        };
    }

    public String getTemperatureString() {
        return temperatureString;
    }

    public static TemperaturePreset getDefault() {
        return DEFAULT;
    }
}
