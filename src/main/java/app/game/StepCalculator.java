package app.game;

public final class StepCalculator {

	// step from source toward target, the larger axis scaled to 1000
	public static void computeStep(int fromX, int fromY, int toX, int toY, int[] rv) {
		// delta output relative to 1000
		int dx = Math.abs(toX - fromX);
		int dy = Math.abs(toY - fromY);
		
		int output_x = 0;
		int output_y = 0;
		if(dx==0) {
			output_x = 0;
			output_y = 1000; 
		}
		// When both deltas are zero, this branch wins and gives 1000, 0. rv needs at least two
		// slots.
		if(dy==0) {
			output_x = 1000;
			output_y = 0;
		}
			
		
		// E.g. (0,0) to (300,100): dx 300 and dy 100 give 1000 and 333. Signs are then set from
		// the direction.
		if(dx>0 && dy>0){
		
			if(dx>dy){
				
				output_y =1000;
				output_x = (dx * 1000) / dy;
				
				if(output_x > 1000)
				{
					output_x = 1000;
					output_y = (dy * 1000)  / dx;
				}
				
			}else{
				output_x =1000;
				output_y = (dy * 1000)  / dx;
				
				if(output_y > 1000)
				{
					output_y = 1000;
					output_x = (dx * 1000) / dy;
					
				}
			}
		}
		
		if(toY < fromY){
			output_y = 0 - output_y;
		}
		
		if(toX < fromX){
			output_x = 0 - output_x;
		}
		
		rv[0] = output_x;
		rv[1] = output_y;
	
	}

}
