package app.game;

public final class StepCalculator {

	// step from source toward target, the larger axis scaled to 1000
	public static void computeStep(int fromX, int fromY, int toX, int toY, int[] step) {
		// delta output relative to 1000
		int dx = Math.abs(toX - fromX);
		int dy = Math.abs(toY - fromY);
		
		int stepX = 0;
		int stepY = 0;
		if(dx==0) {
			stepX = 0;
			stepY = 1000; 
		}
		// When both deltas are zero, this branch wins and gives 1000, 0. step needs at least two
		// slots.
		if(dy==0) {
			stepX = 1000;
			stepY = 0;
		}
			
		
		// E.g. (0,0) to (300,100): dx 300 and dy 100 give 1000 and 333. Signs are then set from
		// the direction.
		if(dx>0 && dy>0){
		
			if(dx>dy){
				
				stepY =1000;
				stepX = (dx * 1000) / dy;
				
				if(stepX > 1000)
				{
					stepX = 1000;
					stepY = (dy * 1000)  / dx;
				}
				
			}else{
				stepX =1000;
				stepY = (dy * 1000)  / dx;
				
				if(stepY > 1000)
				{
					stepY = 1000;
					stepX = (dx * 1000) / dy;
					
				}
			}
		}
		
		if(toY < fromY){
			stepY = 0 - stepY;
		}
		
		if(toX < fromX){
			stepX = 0 - stepX;
		}
		
		step[0] = stepX;
		step[1] = stepY;
	
	}

}
