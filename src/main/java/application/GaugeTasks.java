/*
 * Background JavaFX task that drives a Medusa gauge through its value property. It first plays a
 * sweep animation, then repeatedly publishes MainController.positionAngle while enabled. The
 * constructor binds the gauge to the task value, so each updateValue reaches the gauge on the FX
 * thread. gaugeEnable and gaugeDisable switch the second loop between polling and idling.
 */
package application;

import eu.hansolo.medusa.Gauge;

import javafx.concurrent.Task;
import javafx.scene.control.Label;

public class GaugeTasks extends Task<Float> 
{ 
	private enum GaugeUpDown {
		UP,DOWN
	}
	private float demoVal;
	private Boolean demoRunning;
	private Boolean gaugeEnable;
	private GaugeUpDown demoUpDown;
	private Label encoderRawVal;
	private Gauge gauge;
	
	
	public GaugeTasks(Gauge gauge){
		this.gauge = gauge;
		demoRunning = true;
		// Starts disabled, so after the demo the loop idles until gaugeEnable is called.
		gaugeDisable();
		gauge.valueProperty().bind(valueProperty());
		demoUpDown = GaugeUpDown.UP; 
		demoVal = 0f;
	}
	
	public void gaugeEnable() {
		gaugeEnable = true;
	}
	
	public void gaugeDisable() {
		gaugeEnable = false;
	}
	
	public void gaugeConfig() {
		gauge.setAutoScale(false);
        gauge.setMinValue(0);
        gauge.setMaxValue(360);
        gauge.setStartAngle(0);
        gauge.setAngleRange(360);
        gauge.setMinorTickMarksVisible(true);
        gauge.setMediumTickMarksVisible(true);
        gauge.setMajorTickMarksVisible(true);
        gauge.setScaleDirection(Gauge.ScaleDirection.CLOCKWISE);
        gauge.setMinorTickSpace(5);
        gauge.setMajorTickSpace(30);
	}
	
	public void setValue(float val) {
		updateValue(val);
	}
	/**
	 * Traced from 0, the value rises by 10 to 370, where the direction flips, then falls back; at
	 * -10 it is clamped to 0 and the demo ends.
	 */
	public void stepDemoVal() {
		
		demoVal += (demoUpDown == GaugeUpDown.UP ? 10 : -10);
		
		if (demoVal < 0) {
			demoVal = 0;
			demoRunning = false;
		}
		else if (demoVal > 360) {
			demoUpDown = GaugeUpDown.DOWN;
		}
		
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning){
        updateMessage("canceled!");
        return super.cancel(mayInterruptIfRunning);
    }
	@Override
    protected void updateValue(Float value){
        updateMessage("progress!");
        super.updateValue(value);
    }
	
	@Override 
	protected Float call() throws Exception {
		Thread.sleep(1000);
		while(demoRunning) {
			stepDemoVal();
			updateValue(demoVal);
			Thread.sleep(15);
		}
		
		// Ends only when interrupted, as cancel(true) does. Polls every 10 ms while enabled and an
		// encoder exists, otherwise every 100 ms.
		while(true) {
			
			if (gaugeEnable && MainController.icMuEncoder != null) {
				try {
					updateValue(MainController.positionAngle); 
					Thread.sleep(10); 
				} catch (InterruptedException e) {
					throw e;
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			else {
				Thread.sleep(100); 
			}
		}
		
	}
}
